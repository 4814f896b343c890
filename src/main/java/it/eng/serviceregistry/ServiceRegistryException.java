package it.eng.serviceregistry;

/**
 * Error of the service registry, from a message or from the cause it wraps.
 */
public class ServiceRegistryException extends Exception {

	public ServiceRegistryException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString, so printed traces show both.
	 */
	public ServiceRegistryException(Throwable cause) {
		super(cause);
	}
}
