/*
 * Wraps a RestartService stub obtained from RestartServiceServiceLocator and forwards each restart
 * call to it, creating the stub lazily whenever it is still null. The _endpoint field and the
 * stub's endpoint address property are kept in step: the first initialization copies the stub's
 * default address into _endpoint, and setEndpoint pushes a new address onto the current stub.
 */
package it.eng.spagosoa.smx.components.restart.client;

public class RestartServiceProxy implements RestartService {
  private String _endpoint = null;
  private RestartService restartService = null;
  
  public RestartServiceProxy() {
    _initRestartServiceProxy();
  }
  
  private void _initRestartServiceProxy() {
    try {
      restartService = (new RestartServiceServiceLocator()).getRestartService();
      if (restartService != null) {
        // When an address was set while no stub existed, it is applied to the newly created stub,
        // so re-initialization keeps that address instead of falling back to the locator's
        // default.
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)restartService)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)restartService)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (restartService != null)
      ((javax.xml.rpc.Stub)restartService)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public RestartService getRestartService() {
    if (restartService == null)
      _initRestartServiceProxy();
    return restartService;
  }
  
  public it.eng.spagosoa.smx.components.restart.client.RestartResult[] restartMultipleInstances(long[] idInstanceSA) throws java.rmi.RemoteException{
    if (restartService == null)
      _initRestartServiceProxy();
    return restartService.restartMultipleInstances(idInstanceSA);
  }
  
  public it.eng.spagosoa.smx.components.restart.client.RestartResult restartSingleInstance(long idInstanceSA, it.eng.spagosoa.smx.components.restart.client.ModifiedMessage[] modifiedMessages) throws java.rmi.RemoteException{
    if (restartService == null)
      _initRestartServiceProxy();
    return restartService.restartSingleInstance(idInstanceSA, modifiedMessages);
  }
  
  public it.eng.spagosoa.smx.components.restart.client.RestartResult[] restartMultipleMessages(it.eng.spagosoa.smx.components.restart.client.ModifiedMessage[] modifiedMessages) throws java.rmi.RemoteException{
    if (restartService == null)
      _initRestartServiceProxy();
    return restartService.restartMultipleMessages(modifiedMessages);
  }
  
  
}
