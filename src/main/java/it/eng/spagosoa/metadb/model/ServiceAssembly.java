/*
 * Describes a versioned service assembly: its type, name, description, UDDI organisation and name,
 * validity dates and a numeric state, plus six Sets of related records such as endpoints, flows
 * and SVG diagrams. Each Set starts as an empty HashSet so a freshly built object can be iterated
 * without null checks, and the getters return the stored Set itself, so adding to it changes this
 * object. No relation is kept in step automatically: putting a record in a Set does not set its
 * back-reference, for example via SaFlow.setServiceAssembly, nor the reverse.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Does not override equals or hashCode, so instances compare by identity, which governs how they
 * behave inside other classes' Sets.
 */
public class ServiceAssembly implements Serializable {

     private long idAssembly;
     /**
      * Points to the TypeService; that class keeps its own serviceAssemblies Set, which assigning
      * this field does not update.
      */
     private TypeService typeService;
     private long saVersion;
     private String name;
     private String description;
     private String uddiOrg;
     private String uddiName;
     private Date startdate;
     /**
      * May stay null; only the full constructor or setEnddate assigns it.
      */
     private Date enddate;
     private int state;
     /**
      * Raw Sets: element types are not enforced, so any object can be added, and membership
      * depends on the elements' own equals and hashCode.
      */
     private Set iterTypeServiceAssemblies = new HashSet(0);
     private Set propertyAssemblies = new HashSet(0);
     private Set saSvgs = new HashSet(0);
     private Set endpoints = new HashSet(0);
     private Set saFlows = new HashSet(0);
     private Set instanceSas = new HashSet(0);

    public ServiceAssembly() {
    }

	
    /**
     * Minimal constructor: description, both UDDI fields and enddate stay null, and all six Sets
     * keep their empty defaults.
     */
    public ServiceAssembly(long idAssembly, TypeService typeService, long saVersion, String name, Date startdate, int state) {
        this.idAssembly = idAssembly;
        this.typeService = typeService;
        this.saVersion = saVersion;
        this.name = name;
        this.startdate = startdate;
        this.state = state;
    }
    /**
     * Full constructor replaces every default Set with the argument itself, so a null argument
     * leaves that field null and the caller's Set is shared rather than copied.
     */
    public ServiceAssembly(long idAssembly, TypeService typeService, long saVersion, String name, String description, String uddiOrg, String uddiName, Date startdate, Date enddate, int state, Set iterTypeServiceAssemblies, Set propertyAssemblies, Set saSvgs, Set endpoints, Set saFlows, Set instanceSas) {
       this.idAssembly = idAssembly;
       this.typeService = typeService;
       this.saVersion = saVersion;
       this.name = name;
       this.description = description;
       this.uddiOrg = uddiOrg;
       this.uddiName = uddiName;
       this.startdate = startdate;
       this.enddate = enddate;
       this.state = state;
       this.iterTypeServiceAssemblies = iterTypeServiceAssemblies;
       this.propertyAssemblies = propertyAssemblies;
       this.saSvgs = saSvgs;
       this.endpoints = endpoints;
       this.saFlows = saFlows;
       this.instanceSas = instanceSas;
    }
   
    public long getIdAssembly() {
        return this.idAssembly;
    }
    
    public void setIdAssembly(long idAssembly) {
        this.idAssembly = idAssembly;
    }
    public TypeService getTypeService() {
        return this.typeService;
    }
    
    public void setTypeService(TypeService typeService) {
        this.typeService = typeService;
    }
    public long getSaVersion() {
        return this.saVersion;
    }
    
    public void setSaVersion(long saVersion) {
        this.saVersion = saVersion;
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
    public String getUddiOrg() {
        return this.uddiOrg;
    }
    
    public void setUddiOrg(String uddiOrg) {
        this.uddiOrg = uddiOrg;
    }
    public String getUddiName() {
        return this.uddiName;
    }
    
    public void setUddiName(String uddiName) {
        this.uddiName = uddiName;
    }
    public Date getStartdate() {
        return this.startdate;
    }
    
    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }
    public Date getEnddate() {
        return this.enddate;
    }
    
    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }
    public int getState() {
        return this.state;
    }
    
    public void setState(int state) {
        this.state = state;
    }
    public Set getIterTypeServiceAssemblies() {
        return this.iterTypeServiceAssemblies;
    }
    
    public void setIterTypeServiceAssemblies(Set iterTypeServiceAssemblies) {
        this.iterTypeServiceAssemblies = iterTypeServiceAssemblies;
    }
    public Set getPropertyAssemblies() {
        return this.propertyAssemblies;
    }
    
    public void setPropertyAssemblies(Set propertyAssemblies) {
        this.propertyAssemblies = propertyAssemblies;
    }
    public Set getSaSvgs() {
        return this.saSvgs;
    }
    
    public void setSaSvgs(Set saSvgs) {
        this.saSvgs = saSvgs;
    }
    public Set getEndpoints() {
        return this.endpoints;
    }
    
    public void setEndpoints(Set endpoints) {
        this.endpoints = endpoints;
    }
    public Set getSaFlows() {
        return this.saFlows;
    }
    
    public void setSaFlows(Set saFlows) {
        this.saFlows = saFlows;
    }
    public Set getInstanceSas() {
        return this.instanceSas;
    }
    
    public void setInstanceSas(Set instanceSas) {
        // Replaces the reference outright; the previous Set is no longer held by this object.
        this.instanceSas = instanceSas;
    }




}
