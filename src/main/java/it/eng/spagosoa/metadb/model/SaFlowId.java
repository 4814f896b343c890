/*
 * Two-part key made of a source and a target endpoint id, with value equality so that instances
 * holding the same pair are interchangeable as keys in hashed collections.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

public class SaFlowId implements Serializable {

     private long idEndpointSource;
     private long idEndpointTarget;

    public SaFlowId() {
    }

    public SaFlowId(long idEndpointSource, long idEndpointTarget) {
       this.idEndpointSource = idEndpointSource;
       this.idEndpointTarget = idEndpointTarget;
    }
   
    public long getIdEndpointSource() {
        return this.idEndpointSource;
    }
    
    public void setIdEndpointSource(long idEndpointSource) {
        this.idEndpointSource = idEndpointSource;
    }
    public long getIdEndpointTarget() {
        return this.idEndpointTarget;
    }
    
    public void setIdEndpointTarget(long idEndpointTarget) {
        this.idEndpointTarget = idEndpointTarget;
    }
   /**
    * Equal only when both ids match; the instanceof test also accepts subclasses.
    */
   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof SaFlowId) ) return false;
		 SaFlowId castOther = ( SaFlowId ) other; 
         
         return (this.getIdEndpointSource()==castOther.getIdEndpointSource())
 && (this.getIdEndpointTarget()==castOther.getIdEndpointTarget());
   }
   
   /**
    * Starts at 17 and folds in each id by multiplying by 37 and adding, with int overflow wrapping
    * silently; source 1 and target 2 give 37*17+1=630, then 37*630+2=23312. The int cast drops the
    * high 32 bits, so ids differing only there share a hash but still differ under equals.
    */
   public int hashCode() {
         int result = 17;
         
         result = 37 * result + (int) this.getIdEndpointSource();
         result = 37 * result + (int) this.getIdEndpointTarget();
         return result;
   }   


}
