/*
 * Manual client run that points a RestartServiceProxy at an endpoint, sends one ModifiedMessage
 * through restartMultipleMessages and prints each result's restarted instance id and error
 * message.
 */
package it.eng.spagosoa.smx.components.restart.client;

public class TestRestart {

	public static void main(String[] args) throws java.rmi.RemoteException {
		RestartServiceProxy proxy = new RestartServiceProxy();
		proxy.setEndpoint("http://localhost:8081/RestartWebService/services/RestartService");
		// Replaces the address set on the line above, so only this endpoint is contacted.
		proxy.setEndpoint("http://restart-host.example:8193/restart1");

		long[] dummy = new long[4];
		dummy[0] = 34773;
		dummy[1] = 34796;
		dummy[2] = 34783;
		dummy[3] = 34789;

		ModifiedMessage ms = new ModifiedMessage(43626, null);
		ModifiedMessage[] msa = new ModifiedMessage[1];
		msa[0] = ms;
		RestartResult[] result = proxy.restartMultipleMessages(msa);

		System.out.println("The biwinner is: " + result);

		for (int i = 0; i < result.length; i++) {
			RestartResult rr = result[i];
			System.out.println("getRestartedInstanceId: " + rr.getRestartedInstanceId());
			System.out.println("getErrorMessage: " + rr.getErrorMessage());
		}

	}

}
