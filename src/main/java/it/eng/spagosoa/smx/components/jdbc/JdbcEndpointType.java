/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package it.eng.spagosoa.smx.components.jdbc;

public interface JdbcEndpointType {
    
}
