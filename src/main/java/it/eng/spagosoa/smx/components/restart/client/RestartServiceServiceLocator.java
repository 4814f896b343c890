/*
 * Axis service locator that builds RestartServiceSoapBindingStub instances for the restart port.
 * It holds a mutable endpoint address and port name, and each stub creation reads their current
 * values, so changes affect only stubs created afterwards. Lookups by interface and by port QName
 * both end in a new stub, and the only port it lists is "RestartService" in the
 * urn:it:eng:spagic:restart namespace.
 */
package it.eng.spagosoa.smx.components.restart.client;

public class RestartServiceServiceLocator extends org.apache.axis.client.Service implements it.eng.spagosoa.smx.components.restart.client.RestartServiceService {

    public RestartServiceServiceLocator() {
    }


    public RestartServiceServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public RestartServiceServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for RestartService
    private java.lang.String RestartService_address = "http://localhost:8080/RestartWebService/services/RestartService";

    public java.lang.String getRestartServiceAddress() {
        return RestartService_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String RestartServiceWSDDServiceName = "RestartService";

    public java.lang.String getRestartServiceWSDDServiceName() {
        return RestartServiceWSDDServiceName;
    }

    public void setRestartServiceWSDDServiceName(java.lang.String name) {
        RestartServiceWSDDServiceName = name;
    }

    /**
     * Parses the current address on each call, and a malformed string surfaces as a
     * ServiceException wrapping the MalformedURLException.
     */
    public it.eng.spagosoa.smx.components.restart.client.RestartService getRestartService() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(RestartService_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getRestartService(endpoint);
    }

    public it.eng.spagosoa.smx.components.restart.client.RestartService getRestartService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            it.eng.spagosoa.smx.components.restart.client.RestartServiceSoapBindingStub _stub = new it.eng.spagosoa.smx.components.restart.client.RestartServiceSoapBindingStub(portAddress, this);
            // Names the stub's port after the WSDD service name, which is "RestartService" unless
            // setRestartServiceWSDDServiceName changed it.
            _stub.setPortName(getRestartServiceWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault while building the stub yields null instead of an exception, so callers
            // receive null rather than an error.
            return null;
        }
    }

    public void setRestartServiceEndpointAddress(java.lang.String address) {
        RestartService_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Matches when the requested class is RestartService or a subtype of it, and a
            // non-matching class falls through to the exception below.
            if (it.eng.spagosoa.smx.components.restart.client.RestartService.class.isAssignableFrom(serviceEndpointInterface)) {
                it.eng.spagosoa.smx.components.restart.client.RestartServiceSoapBindingStub _stub = new it.eng.spagosoa.smx.components.restart.client.RestartServiceSoapBindingStub(new java.net.URL(RestartService_address), this);
                _stub.setPortName(getRestartServiceWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Any failure, such as a malformed address or a stub construction fault, is rethrown
            // as ServiceException, unlike getRestartService(URL), which returns null.
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // Without a port name the lookup is done by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a name in any namespace with local part
        // "RestartService" selects the default stub.
        if ("RestartService".equals(inputPortName)) {
            return getRestartService();
        }
        else  {
            // Other port names still get a stub chosen by interface, which then has its port name
            // replaced by the requested QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("urn:it:eng:spagic:restart", "RestartServiceService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The port set is built on the first call and reused afterwards, and it holds exactly one
        // QName.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("urn:it:eng:spagic:restart", "RestartService"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Only the "RestartService" port is accepted, and the new address is used by stubs created after
// this call, not by ones already returned.
if ("RestartService".equals(portName)) {
            setRestartServiceEndpointAddress(address);
        }
        else
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Delegates using only the local part of the QName and ignores its namespace.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
