/*
 * A lookup value identified by idTs with a text value, plus two raw Sets of related endpoints and
 * service assemblies that each start empty.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class TypeService implements Serializable {

     private long idTs;
     private String value;
     private Set endpoints = new HashSet(0);
     private Set serviceAssemblies = new HashSet(0);

    public TypeService() {
    }

	
    /**
     * Leaves both Sets at their empty defaults.
     */
    public TypeService(long idTs, String value) {
        this.idTs = idTs;
        this.value = value;
    }
    /**
     * Stores the given Sets directly; a null argument replaces the empty default with null.
     */
    public TypeService(long idTs, String value, Set endpoints, Set serviceAssemblies) {
       this.idTs = idTs;
       this.value = value;
       this.endpoints = endpoints;
       this.serviceAssemblies = serviceAssemblies;
    }
   
    public long getIdTs() {
        return this.idTs;
    }
    
    public void setIdTs(long idTs) {
        this.idTs = idTs;
    }
    public String getValue() {
        return this.value;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
    public Set getEndpoints() {
        return this.endpoints;
    }
    
    public void setEndpoints(Set endpoints) {
        this.endpoints = endpoints;
    }
    /**
     * Returns the live Set; adding a ServiceAssembly here does not call its setTypeService.
     */
    public Set getServiceAssemblies() {
        return this.serviceAssemblies;
    }
    
    public void setServiceAssemblies(Set serviceAssemblies) {
        this.serviceAssemblies = serviceAssemblies;
    }




}
