package it.eng.console.audit.bo;

/**
 * States of a process instance, as the audit listeners write them: 0 running, 1 done, 2 faulted.
 */
public class ProcessInstanceBO {

	/**
	 * A null state counts as neither active nor faulted.
	 */
	public static boolean isActiveState(Integer state) {
		return state != null && state.intValue() == 0;
	}

	public static boolean isFaultState(Integer state) {
		return state != null && state.intValue() == 2;
	}
}
