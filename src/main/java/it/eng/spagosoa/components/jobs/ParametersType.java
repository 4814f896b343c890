/*
 * Plain holder whose getters BckDynDataProxy.run reads to build the request attributes.
 */
package it.eng.spagosoa.components.jobs;

/**
 * The attributes of the PARAMETERS element of the backup service: a null one is left out.
 */
public class ParametersType {

	private String serviceAssemblyName;
	/**
	 * Integer, not int, so an unset version stays null and is left out of the request.
	 */
	private Integer serviceAssemblyVersion;
	/** dd/MM/yyyy */
	private String fromDate;
	/**
	 * Both dates stay strings and nothing here checks their format before they are sent.
	 */
	private String toDate;

	public String getServiceAssemblyName() {
		return serviceAssemblyName;
	}

	public void setServiceAssemblyName(String serviceAssemblyName) {
		this.serviceAssemblyName = serviceAssemblyName;
	}

	public Integer getServiceAssemblyVersion() {
		return serviceAssemblyVersion;
	}

	public void setServiceAssemblyVersion(Integer serviceAssemblyVersion) {
		this.serviceAssemblyVersion = serviceAssemblyVersion;
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}
}
