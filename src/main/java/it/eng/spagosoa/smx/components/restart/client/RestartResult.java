/*
 * Serializable bean for the outcome of one restart: the id of the restarted instance and an error
 * message. The stub below maps it to the RestartResult type in the service namespace with the Axis
 * bean serializers, which build it through the no-argument constructor and the setters.
 */
package it.eng.spagosoa.smx.components.restart.client;

/**
 * Outcome of one restart: the id of the restarted instance, or an error message.
 */
public class RestartResult  implements java.io.Serializable {
    private long restartedInstanceId;

    private java.lang.String errorMessage;

    public RestartResult() {
    }

    public RestartResult(
           long restartedInstanceId,
           java.lang.String errorMessage) {
           this.restartedInstanceId = restartedInstanceId;
           this.errorMessage = errorMessage;
    }

    public long getRestartedInstanceId() {
        return restartedInstanceId;
    }

    public void setRestartedInstanceId(long restartedInstanceId) {
        this.restartedInstanceId = restartedInstanceId;
    }

    public java.lang.String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(java.lang.String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
