/*
 * Declares the remote operations of the restart web service: restart several instances by id,
 * restart one instance with modified messages, or restart from modified messages alone, each able
 * to throw RemoteException.
 */
package it.eng.spagosoa.smx.components.restart.client;

public interface RestartService extends java.rmi.Remote {
    public it.eng.spagosoa.smx.components.restart.client.RestartResult[] restartMultipleInstances(long[] idInstanceSA) throws java.rmi.RemoteException;
    public it.eng.spagosoa.smx.components.restart.client.RestartResult restartSingleInstance(long idInstanceSA, it.eng.spagosoa.smx.components.restart.client.ModifiedMessage[] modifiedMessages) throws java.rmi.RemoteException;
    public it.eng.spagosoa.smx.components.restart.client.RestartResult[] restartMultipleMessages(it.eng.spagosoa.smx.components.restart.client.ModifiedMessage[] modifiedMessages) throws java.rmi.RemoteException;
}
