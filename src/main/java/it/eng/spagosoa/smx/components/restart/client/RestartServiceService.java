/*
 * Describes the service factory for the restart port: its configured address, and creation of a
 * RestartService stub either at that address or at a given URL.
 */
package it.eng.spagosoa.smx.components.restart.client;

public interface RestartServiceService extends javax.xml.rpc.Service {
    public String getRestartServiceAddress();

    public it.eng.spagosoa.smx.components.restart.client.RestartService getRestartService() throws javax.xml.rpc.ServiceException;

    public it.eng.spagosoa.smx.components.restart.client.RestartService getRestartService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
