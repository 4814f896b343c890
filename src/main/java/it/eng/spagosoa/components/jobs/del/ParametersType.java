package it.eng.spagosoa.components.jobs.del;

/**
 * The attributes of the PARAMETERS element of the delete service, the same as the backup's.
 */
public class ParametersType extends it.eng.spagosoa.components.jobs.ParametersType {
}
