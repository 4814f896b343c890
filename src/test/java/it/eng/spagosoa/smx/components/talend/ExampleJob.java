package it.eng.spagosoa.smx.components.talend;

/**
 * A tiny job in the form of a Talend job, named by conf/servicemix.xml: it keeps its arguments and
 * fails when a context parameter has the value "fail".
 */
public class ExampleJob {

	/**
	 * This is static so a test can read it after main returns. It is never reset and is shared by
	 * every run in the JVM.
	 */
	public static String[] lastArgs;

	public static void main(String[] args) {
		// The arguments are stored before the check, so they are kept even when the job fails.
		lastArgs = args;
		for (String arg : args) {
			if (arg.endsWith("=fail")) {
				throw new IllegalStateException("job failed on " + arg);
			}
		}
	}
}
