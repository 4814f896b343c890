/*
 * Holds the SVG diagram text for one service assembly, alongside both the assembly's numeric id
 * and a ServiceAssembly reference; the two are set independently and never cross-checked.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

public class SaSvg implements Serializable {

     /**
      * Key of this record; not derived from serviceAssembly.
      */
     private long idAssembly;
     private ServiceAssembly serviceAssembly;
     private String svgDiag;

    public SaSvg() {
    }

	
    /**
     * Leaves svgDiag null, for when only the assembly link is known.
     */
    public SaSvg(long idAssembly, ServiceAssembly serviceAssembly) {
        this.idAssembly = idAssembly;
        this.serviceAssembly = serviceAssembly;
    }
    public SaSvg(long idAssembly, ServiceAssembly serviceAssembly, String svgDiag) {
       this.idAssembly = idAssembly;
       this.serviceAssembly = serviceAssembly;
       this.svgDiag = svgDiag;
    }
   
    public long getIdAssembly() {
        return this.idAssembly;
    }
    
    public void setIdAssembly(long idAssembly) {
        this.idAssembly = idAssembly;
    }
    public ServiceAssembly getServiceAssembly() {
        return this.serviceAssembly;
    }
    
    public void setServiceAssembly(ServiceAssembly serviceAssembly) {
        this.serviceAssembly = serviceAssembly;
    }
    public String getSvgDiag() {
        return this.svgDiag;
    }
    
    public void setSvgDiag(String svgDiag) {
        this.svgDiag = svgDiag;
    }




}
