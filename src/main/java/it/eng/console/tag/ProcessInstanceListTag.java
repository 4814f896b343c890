/*
 * Renders the rows of a process instance table from a SourceBean found in the service response
 * under the path set through listPath. Each ITEM child becomes one row made of escaped text cells,
 * a state icon cell, and a cell that either opens the instance graph or stays empty. An empty list
 * still yields one row of blank cells. Two flags shape the output: advancedSearch adds an owner
 * column and is passed on to the graph call, while showProcessDetail can blank the graph cell. All
 * rows go into one buffer that is printed at the end.
 */
package it.eng.console.tag;

import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.ResponseContainerAccess;
import it.eng.spago.base.SourceBean;
import it.eng.spago.tracing.TracerSingleton;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ProcessInstanceListTag extends TagSupport {
	
	/**
	 * Flag per l'aggiunta della colonna Owner nella tabella risultato.
	 */
	private boolean _advancedSearch = false;
	
	/**
	 * Flag per la visualizzazione della colonna Detail (icona grafo)
	 */
	private boolean _showProcessDetail = true;
	
	/**
	 * Path sul Response Container della lista da recuperare
	 */
	private String listPath = null;
	
	
	/**
     * Per visualizzare
     */
    @Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
    public int doStartTag() throws JspException {
    	TracerSingleton.log("Spagic", 5, "ProcessInstanceListTag::doStartTag:: invocato");
        HttpServletRequest httpRequest = null;
		
        if (this.pageContext == null) {
			TracerSingleton.log("Spagic", 4, "ProcessInstanceListTag::doStartTag:: pageContext nullo");
			throw new JspException("pageContext nullo");
		}
		
		try {
			httpRequest = (HttpServletRequest)this.pageContext.getRequest();
		} catch (Exception ex) {
			TracerSingleton.log("Spagic", 4, "ProcessInstanceListTag::doStartTag::", ex);
			throw new JspException(ex.getMessage());
		}
		
		if (httpRequest == null) {
			TracerSingleton.log("Spagic", 4, "ProcessInstanceListTag::doStartTag:: httpRequest nullo");
			throw new JspException("httpRequest nullo");
		}
		
		ResponseContainer responseContainer = ResponseContainerAccess.getResponseContainer(httpRequest);
		
		if (responseContainer == null) {
			TracerSingleton.log("Spagic", 4, "ProcessInstanceListTag::doStartTag:: httpRequest nullo");
			throw new JspException("responseContainer nullo");
		}
		
		StringBuffer output = new StringBuffer();
		// listPath must be set and must name a SourceBean in the service response, since the bean
		// is used below without a null check.
		SourceBean listBean = (SourceBean)responseContainer.getServiceResponse().getAttribute(getListPath());
		
		
		// This processId belongs to the list, not to any item. It only decides, together with
		// showProcessDetail, whether the graph cell is blanked.
		String process = (String)listBean.getAttribute("processId");
		// Each ITEM child is expected to be a SourceBean describing one instance.
		List processList = listBean.getAttributeAsList("ITEM");
		
		//se processList.size() è maggiore di 0 ci sono i param altrimenti non 
		
		TracerSingleton.log("Spagic", 5, 
				"ProcessInstanceListTag::doStartTag:: processList.size: "+processList.size());
		TracerSingleton.log("Spagic", 5, 
				"ProcessInstanceListTag::doStartTag:: serviceResponse is:"+responseContainer.getServiceResponse());
		
		// With no items, the else branch writes a single blank row whose cell count matches a data
		// row.
		if(processList.size()>0){
			for(int indexProcess = 0; indexProcess < processList.size(); indexProcess++) {
			// The try covers one item, so a ClassCastException from a wrongly typed attribute is
			// logged and the loop continues with the next item.
			try {
				
				SourceBean processInstance = (SourceBean)processList.get(indexProcess);
				// id and idProcesso are cast to Long and written without escaping, both in the
				// first cell and in the graph call.
				Long processInstanceId = (Long)processInstance.getAttribute("id");
				Long processId = (Long)processInstance.getAttribute("idProcesso");
				//nuova riga
				output.append("<tr>\n");
								
				output.append("<td>" + processInstanceId + "</td>\n");
				// escapeHtml turns a missing attribute into the text null rather than an empty
				// cell.
				output.append("<td>" + escapeHtml((String)processInstance.getAttribute("processo")) + "</td>\n");
				output.append("<td>" + escapeHtml((String)processInstance.getAttribute("iter")) + "</td>\n");
				output.append("<td>" + escapeHtml((String)processInstance.getAttribute("iterIstanza")) + "</td>\n");
				// The owner column exists only in advanced search, and the blank row repeats this
				// test so the columns stay aligned.
				if (isAdvancedSearch()) {
				output.append("<td>" + escapeHtml((String)processInstance.getAttribute("owner")) + "</td>\n");
				}
				output.append("<td>" + escapeHtml((String)processInstance.getAttribute("dataInizio")) + "</td>\n");
				output.append("<td>" + escapeHtml((String)processInstance.getAttribute("dataFine")) + "</td>\n");
				
				// Legenda dello stato del processo
				int stato = ((Integer)processInstance.getAttribute("stato")).intValue();
				// State codes: 0 shows the running icon, 1 the executed icon, and any other value
				// the fault icon. stato must be an Integer.
				if (stato == 0) {
					output.append("<td><img src=\"" + httpRequest.getContextPath() + "/images/console/wait.gif\" alt=\"Running\"/>");
				} else if (stato == 1) {
					output.append("<td><img src=\"" + httpRequest.getContextPath() + "/images/console/executed.gif\" alt=\"Executed\"/>");
				} else {
					output.append("<td><img src=\"" + httpRequest.getContextPath() + "/images/console/fault.gif\" alt=\"Faulted\"/>");
				}
				
				// restarted is compared with the exact string TRUE. A match adds the lightning
				// icon inside the same cell as the state icon, while any other value or a missing
				// attribute adds nothing.
				if ("TRUE".equals(processInstance.getAttribute("restarted"))) {
					output.append("<img src=\"" + httpRequest.getContextPath() + "/images/console/lightning.png\" alt=\"Restarted\"/>");
				}
				output.append("</td>\n");
				
				// Grafico di dettaglio sul processo associato
				if (!isShowProcessDetail() && process != null) {
					// The graph cell is blanked only when details are off and the list carries a
					// processId. With details off but no processId, the link is still written.
					output.append("<td></td>");
				} else {
					// The flag travels to the graph function as the string TRUE or FALSE. For
					// example, instance 12 of process 3 without advanced search gives
					// showProcessInstanceGraph('12', '3','FALSE').
					String advancedSearch = (isAdvancedSearch()) ? "TRUE" : "FALSE";
					output.append("<td><a href=\"#\" onclick=\"showProcessInstanceGraph('" + processInstanceId + "', '" + processId + "','" + advancedSearch + "');return false;\"><img src=\"" + httpRequest.getContextPath() + "/images/console/graph.gif\"/></a></td>\n");
				}
				
				output.append("</tr>\n");
			}  catch (ClassCastException cce) {
				// Si è verificato un problema di conversione.
				TracerSingleton.log("Spagic", 4, "ProcessInstanceListTag::doStartTag::", cce);
			}
		}
		}else{
			// Blank row: one id cell, three text cells, an optional owner cell, two date cells,
			// the state cell and the graph cell. That makes eight cells, or nine in advanced
			// search, the same as a data row.
			output.append("<tr>\n");
			
			output.append("<td></td>\n");
							
			output.append("<td></td>\n");
			output.append("<td></td>\n");
			output.append("<td></td>\n");
			if (isAdvancedSearch()) {
			output.append("<td></td>\n");
			}
			output.append("<td></td>\n");
			output.append("<td></td>\n");
			output.append("<td></td>\n");
			// Grafico di dettaglio sul processo associato
			output.append("<td></td>");
			output.append("</tr>\n");	
		}
		
        // Output is printed only once all rows are built, and a write failure is logged and
        // rethrown as a JspException.
        try {
			this.pageContext.getOut().print(output.toString());
		} catch (Exception ex) {
			TracerSingleton.log("Spagic", 4, "ProcessInstanceListTag::doStartTag::", ex);
			throw new JspException(ex.getMessage());
		}
		return TagSupport.SKIP_BODY;
    }
    
    
    /**
	 * @return Returns the advancedSearch.
	 */
	public boolean isAdvancedSearch() {
		return _advancedSearch;
	}
	/**
	 * @param advancedSearch The advancedSearch to set.
	 */
	public void setAdvancedSearch(boolean advancedSearch) {
		_advancedSearch = advancedSearch;
	}
	
	
	/**
	 * @return Returns the _showProcessDetail.
	 */
	public boolean isShowProcessDetail() {
		return _showProcessDetail;
	}
	/**
	 * @param processDetail The _showProcessDetail to set.
	 */
	public void setShowProcessDetail(boolean processDetail) {
		_showProcessDetail = processDetail;
	}
	
	
	/**
	 * @return the listPath
	 */
	public String getListPath() {
		return listPath;
	}
	/**
	 * @param listPath the listPath to set
	 */
	public void setListPath(String listPath) {
		this.listPath = listPath;
	}
	
	
	/**
	 * Replaces &, <, >, " and ' with entities so attribute text cannot break the cell markup. Null
	 * becomes the text null, so "a>b" gives &quot;a&gt;b&quot;.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	
	/**
     * Ridefinizione del metodo doEndTag().
     */
	@Override
    public int doEndTag() throws JspException {
        TracerSingleton.log("Spagic", 5, "ProcessInstanceListTag::doEndTag:: invocato");
        return super.doEndTag();
    }
	
    
}
