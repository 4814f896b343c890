/*
 * Serializable bean describing an endpoint: its id, service type, owning ServiceAssembly,
 * namespace and name, start and end flags, a numeric saVersion, and component name and
 * description. Six raw sets hold related rule, property, journal and flow records. Journal and
 * flow links each come as a source set and a target set, so the same endpoint can appear on either
 * side of a record. All access goes through the constructors and the plain getters and setters.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Endpoint implements Serializable
{
	// Fields  	  
	private long idEndpoint;
	private TypeService typeService;
	private ServiceAssembly serviceAssembly;
	private String namespace;
	private String name;
	private String description;
	/**
	 * Primitive booleans default to false when the no-arg constructor is used, so an endpoint
	 * counts as neither start nor end until set.
	 */
	private boolean isStart;
	private boolean isEnd;
	/**
	 * Primitive long, so it reads 0 rather than null when never set.
	 */
	private long saVersion;
	private String componentName;
	private String componentDescription;
	/**
	 * The journal and flow sets come in pairs: the ForIdEndpointTarget sets hold records where
	 * this endpoint is the target, the ForIdEndpointSource sets those where it is the source.
	 * Every set starts empty rather than null.
	 */
	private Set journalInstanceServicesForIdEndpointTarget = new HashSet(0);
	private Set endpointRules = new HashSet(0);
	private Set propertyEndpoints = new HashSet(0);
	private Set journalInstanceServicesForIdEndpointSource = new HashSet(0);
	private Set saFlowsForIdEndpointSource = new HashSet(0);
	private Set saFlowsForIdEndpointTarget = new HashSet(0);

	// Constructors
	public Endpoint() {
	}

	/**
	 * Leaves description, componentName and componentDescription null and keeps all six empty sets
	 * from the initializers.
	 */
	public Endpoint(long idEndpoint, TypeService typeService, ServiceAssembly serviceAssembly, String namespace, String name, boolean isStart, boolean isEnd, long saVersion) {
		this.idEndpoint = idEndpoint;
		this.typeService = typeService;
		this.serviceAssembly = serviceAssembly;
		this.namespace = namespace;
		this.name = name;
		this.isStart = isStart;
		this.isEnd = isEnd;
		this.saVersion = saVersion;
	}

	/**
	 * Stores every set reference as passed, so a null argument replaces the empty default with
	 * null.
	 */
	public Endpoint(long idEndpoint, TypeService typeService, ServiceAssembly serviceAssembly, String namespace, String name, String description, boolean isStart, boolean isEnd, long saVersion,
			String componentName, String componentDescription, Set journalInstanceServicesForIdEndpointTarget, Set endpointRules, Set propertyEndpoints, Set journalInstanceServicesForIdEndpointSource,
			Set saFlowsForIdEndpointSource, Set saFlowsForIdEndpointTarget) {
		this.idEndpoint = idEndpoint;
		this.typeService = typeService;
		this.serviceAssembly = serviceAssembly;
		this.namespace = namespace;
		this.name = name;
		this.description = description;
		this.isStart = isStart;
		this.isEnd = isEnd;
		this.saVersion = saVersion;
		this.componentName = componentName;
		this.componentDescription = componentDescription;
		this.journalInstanceServicesForIdEndpointTarget = journalInstanceServicesForIdEndpointTarget;
		this.endpointRules = endpointRules;
		this.propertyEndpoints = propertyEndpoints;
		this.journalInstanceServicesForIdEndpointSource = journalInstanceServicesForIdEndpointSource;
		this.saFlowsForIdEndpointSource = saFlowsForIdEndpointSource;
		this.saFlowsForIdEndpointTarget = saFlowsForIdEndpointTarget;
	}

	// Getters & Setters
	public long getIdEndpoint() {
		return this.idEndpoint;
	}

	public void setIdEndpoint(long idEndpoint) {
		this.idEndpoint = idEndpoint;
	}

	public TypeService getTypeService() {
		return this.typeService;
	}

	public void setTypeService(TypeService typeService) {
		this.typeService = typeService;
	}

	public ServiceAssembly getServiceAssembly() {
		return this.serviceAssembly;
	}

	public void setServiceAssembly(ServiceAssembly serviceAssembly) {
		this.serviceAssembly = serviceAssembly;
	}

	public String getNamespace() {
		return this.namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The getter is named isIsStart while the setter is setIsStart; under JavaBeans naming this
	 * pair forms a boolean property called isStart, so renaming either method changes that
	 * property name.
	 */
	public boolean isIsStart() {
		return this.isStart;
	}

	public void setIsStart(boolean isStart) {
		this.isStart = isStart;
	}

	/**
	 * Same naming pattern as isIsStart, giving a boolean property called isEnd.
	 */
	public boolean isIsEnd() {
		return this.isEnd;
	}

	public void setIsEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	public long getSaVersion() {
		return this.saVersion;
	}

	public void setSaVersion(long saVersion) {
		this.saVersion = saVersion;
	}

	public String getComponentName() {
		return this.componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentDescription() {
		return this.componentDescription;
	}

	public void setComponentDescription(String componentDescription) {
		this.componentDescription = componentDescription;
	}

	/**
	 * Returns the stored set itself, not a copy, so adding to or removing from it changes this
	 * endpoint's collection directly.
	 */
	public Set getJournalInstanceServicesForIdEndpointTarget() {
		return this.journalInstanceServicesForIdEndpointTarget;
	}

	public void setJournalInstanceServicesForIdEndpointTarget(Set journalInstanceServicesForIdEndpointTarget) {
		this.journalInstanceServicesForIdEndpointTarget = journalInstanceServicesForIdEndpointTarget;
	}

	public Set getEndpointRules() {
		return this.endpointRules;
	}

	public void setEndpointRules(Set endpointRules) {
		this.endpointRules = endpointRules;
	}

	public Set getPropertyEndpoints() {
		return this.propertyEndpoints;
	}

	public void setPropertyEndpoints(Set propertyEndpoints) {
		this.propertyEndpoints = propertyEndpoints;
	}

	public Set getJournalInstanceServicesForIdEndpointSource() {
		return this.journalInstanceServicesForIdEndpointSource;
	}

	public void setJournalInstanceServicesForIdEndpointSource(Set journalInstanceServicesForIdEndpointSource) {
		this.journalInstanceServicesForIdEndpointSource = journalInstanceServicesForIdEndpointSource;
	}

	public Set getSaFlowsForIdEndpointSource() {
		return this.saFlowsForIdEndpointSource;
	}

	public void setSaFlowsForIdEndpointSource(Set saFlowsForIdEndpointSource) {
		this.saFlowsForIdEndpointSource = saFlowsForIdEndpointSource;
	}

	public Set getSaFlowsForIdEndpointTarget() {
		return this.saFlowsForIdEndpointTarget;
	}

	public void setSaFlowsForIdEndpointTarget(Set saFlowsForIdEndpointTarget) {
		this.saFlowsForIdEndpointTarget = saFlowsForIdEndpointTarget;
	}
}
