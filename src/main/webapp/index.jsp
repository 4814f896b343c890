<%@ page contentType="text/html; charset=UTF-8" import="it.eng.spago.base.*,it.eng.serviceregistry.*,java.util.*" %>
<%@ taglib uri="urn:it.eng.console:tags" prefix="console" %>
<%
	// The caller's part: the service response that the tags read.
	SourceBean serviceResponse = new SourceBean("SERVICE_RESPONSE");

	// The organizations of the service registry (JAXR Organization objects).
	IServiceRegistry registry = new JAXRServiceRegistryImpl();
	registry.initRegistry();
	try {
		serviceResponse.setAttribute("orgList", registry.getAllOrganizations());
	} finally {
		registry.finalizeRegistry();
	}

	long now = System.currentTimeMillis();
	List messages = new ArrayList();
	messages.add(Arrays.asList(new Object[] { Long.valueOf(101), "<order> received", Integer.valueOf(0), new Date(now - 60000), null }));
	messages.add(Arrays.asList(new Object[] { Long.valueOf(102), "order checked", Integer.valueOf(1), new Date(now - 3600000), new Date(now - 3500000) }));
	messages.add(Arrays.asList(new Object[] { Long.valueOf(103), "order refused", Integer.valueOf(2), new Date(now - 7200000), new Date(now - 7100000) }));
	SourceBean messagesModule = new SourceBean("MESSAGESLISTMODULE");
	messagesModule.setAttribute("LIST", messages);
	serviceResponse.setAttribute("MESSAGESLISTMODULE", messagesModule);

	SourceBean list = new SourceBean("LIST");
	if (request.getParameter("idSelectedIterType") != null) {
		list.setAttribute("idSelectedIterType", request.getParameter("idSelectedIterType"));
	}
	Object[][] processes = {
		{ Long.valueOf(1), Long.valueOf(10), "Orders", "Sales", "S-2024-1", "alice", "01/03/24 10:00", "01/03/24 10:05", Integer.valueOf(1), "TRUE" },
		{ Long.valueOf(2), Long.valueOf(10), "Orders", "Sales", "S-2024-2", "bob", "02/03/24 09:00", null, Integer.valueOf(0), "FALSE" },
		{ Long.valueOf(3), Long.valueOf(11), "Invoices", "Billing", "B-2024-1", "carol", "02/03/24 11:00", "02/03/24 11:01", Integer.valueOf(2), "FALSE" } };
	String[] keys = { "id", "idProcesso", "processo", "iter", "iterIstanza", "owner", "dataInizio", "dataFine", "stato", "restarted" };
	for (int i = 0; i < processes.length; i++) {
		SourceBean item = new SourceBean("ITEM");
		for (int k = 0; k < keys.length; k++) {
			item.setAttribute(keys[k], processes[i][k]);
		}
		list.setAttribute("ITEM", item);
	}
	serviceResponse.setAttribute("LIST", list);

	SourceBean instanceIter = new SourceBean("INSTANCE_ITER");
	String[][] attributes = { { "1", "customer", "ACME" }, { "2", "orderNumber", null } };
	for (int i = 0; i < attributes.length; i++) {
		SourceBean attribute = new SourceBean("ATTRIBUTE");
		attribute.setAttribute("id", attributes[i][0]);
		attribute.setAttribute("name", attributes[i][1]);
		attribute.setAttribute("value", attributes[i][2]);
		instanceIter.setAttribute("ATTRIBUTE", attribute);
	}
	serviceResponse.setAttribute("INSTANCE_ITER", instanceIter);

	ResponseContainer responseContainer = new ResponseContainer();
	responseContainer.setServiceResponse(serviceResponse);
	ResponseContainerAccess.setResponseContainer(request, responseContainer);
%>
<html>
<head>
<title><console:label id="console.title"/></title>
<script type="text/javascript">
	// The iter type combo calls this with '/Spagic/<action>.action?idSelectedIterType=<id>':
	// here the page itself plays the action.
	function reloadIter(url) { location.search = url.substring(url.indexOf('?')); }
	function loadLogsJournal(id) { alert('Log of message ' + id); }
	function showProcessInstanceGraph(id, processId, advanced) { alert('Instance ' + id + ' of process ' + processId); }
</script>
</head>
<body>
<h1><console:label id="console.title"/></h1>
<form action="">
<table>
<tr><td><label for="owner"><console:label id="organization"/>:</label></td><td><console:organizationCombo idSelect="owner"/></td></tr>
</table>
<console:iterTypeCombo idSelect="idIterType" actionName="iterAttributes" jsFunctionName="reloadIter" showAttributes="true"/>
</form>

<h2><console:label id="messages"/></h2>
<table border="1">
<tr><th><console:label id="id"/></th><th><console:label id="message"/></th><th><console:label id="state"/></th><th><console:label id="startDate"/></th><th><console:label id="endDate"/></th><th><console:label id="log"/></th></tr>
<console:messagesList/>
</table>

<h2><console:label id="processInstances"/></h2>
<table border="1">
<tr><th><console:label id="id"/></th><th><console:label id="process"/></th><th><console:label id="iter"/></th><th><console:label id="iterInstance"/></th><th><console:label id="owner"/></th><th><console:label id="startDate"/></th><th><console:label id="endDate"/></th><th><console:label id="state"/></th><th><console:label id="detail"/></th></tr>
<console:processInstanceList listPath="LIST" advancedSearch="true"/>
</table>
</body>
</html>
