// Stand-in for the restart web service, the server that restarts process instances and journaled
// messages on the ESB (not in this code). Deployed by stubs/restart1.wsdd on Axis' SimpleAxisServer.
package it.eng.spagosoa.smx.components.restart.standin;

import it.eng.spagosoa.smx.components.restart.client.ModifiedMessage;
import it.eng.spagosoa.smx.components.restart.client.RestartResult;
import it.eng.spagosoa.smx.components.restart.client.RestartService;

/**
 * Each restart starts a new instance with a fresh id; an id that is not positive names nothing and
 * yields an error message instead.
 */
public class RestartServiceStandIn implements RestartService {

	private static long lastInstanceId = 0;

	private static synchronized RestartResult restart(String what, long id) {
		if (id <= 0)
			return new RestartResult(0, "No " + what + " with id " + id);
		return new RestartResult(++lastInstanceId, null);
	}

	public RestartResult[] restartMultipleInstances(long[] idInstanceSA) {
		RestartResult[] results = new RestartResult[idInstanceSA.length];
		for (int i = 0; i < results.length; i++)
			results[i] = restart("instance", idInstanceSA[i]);
		return results;
	}

	public RestartResult restartSingleInstance(long idInstanceSA, ModifiedMessage[] modifiedMessages) {
		for (int i = 0; modifiedMessages != null && i < modifiedMessages.length; i++)
			if (modifiedMessages[i].getIdLogJournal() <= 0)
				return restart("message", modifiedMessages[i].getIdLogJournal());
		return restart("instance", idInstanceSA);
	}

	public RestartResult[] restartMultipleMessages(ModifiedMessage[] modifiedMessages) {
		RestartResult[] results = new RestartResult[modifiedMessages.length];
		for (int i = 0; i < results.length; i++)
			results[i] = restart("message", modifiedMessages[i].getIdLogJournal());
		return results;
	}

	/** Sends a request to the service named by its URL path (SimpleAxisServer maps only /axis/services/...). */
	public static class PathHandler extends org.apache.axis.handlers.BasicHandler {
		public void invoke(org.apache.axis.MessageContext msgContext) throws org.apache.axis.AxisFault {
			if (msgContext.getService() == null)
				msgContext.setTargetService((String) msgContext.getProperty(org.apache.axis.Constants.MC_RELATIVE_PATH));
		}
	}
}
