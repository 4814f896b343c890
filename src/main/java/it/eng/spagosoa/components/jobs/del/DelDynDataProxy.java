package it.eng.spagosoa.components.jobs.del;

import it.eng.spagosoa.components.jobs.BckDynDataProxy;

/**
 * SOAP (Axis 1.4) client of the delete service: the same call as the backup's, to its endpoint.
 */
public class DelDynDataProxy extends BckDynDataProxy {
}
