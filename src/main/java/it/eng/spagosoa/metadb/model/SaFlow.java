/*
 * Represents one directed link from a source Endpoint to a target Endpoint within a
 * ServiceAssembly, keyed by an SaFlowId that holds the two endpoint ids as plain numbers. The
 * class only stores references: no method copies, validates or derives anything, so keeping the
 * key consistent with the endpoint objects is up to the caller.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

public class SaFlow implements Serializable {

     /**
      * Composite key; the endpoint setters below do not update it, so change the key and the
      * endpoints together.
      */
     private SaFlowId id;
     private Endpoint endpointByIdEndpointSource;
     private Endpoint endpointByIdEndpointTarget;
     private ServiceAssembly serviceAssembly;

    public SaFlow() {
    }

	
    /**
     * Stores all four arguments as given, with no null checks or consistency checks between id and
     * endpoints.
     */
    public SaFlow(SaFlowId id, Endpoint endpointByIdEndpointSource, Endpoint endpointByIdEndpointTarget, ServiceAssembly serviceAssembly) {
        this.id = id;
        this.endpointByIdEndpointSource = endpointByIdEndpointSource;
        this.endpointByIdEndpointTarget = endpointByIdEndpointTarget;
        this.serviceAssembly = serviceAssembly;
    }
   
   
    public SaFlowId getId() {
        return this.id;
    }
    
    public void setId(SaFlowId id) {
        this.id = id;
    }
    public Endpoint getEndpointByIdEndpointSource() {
        return this.endpointByIdEndpointSource;
    }
    
    public void setEndpointByIdEndpointSource(Endpoint endpointByIdEndpointSource) {
        this.endpointByIdEndpointSource = endpointByIdEndpointSource;
    }
    public Endpoint getEndpointByIdEndpointTarget() {
        return this.endpointByIdEndpointTarget;
    }
    
    public void setEndpointByIdEndpointTarget(Endpoint endpointByIdEndpointTarget) {
        this.endpointByIdEndpointTarget = endpointByIdEndpointTarget;
    }
    public ServiceAssembly getServiceAssembly() {
        return this.serviceAssembly;
    }
    
    public void setServiceAssembly(ServiceAssembly serviceAssembly) {
        this.serviceAssembly = serviceAssembly;
    }




}
