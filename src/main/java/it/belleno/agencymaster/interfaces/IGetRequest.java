/*
 * Marker interface with no members, so implementing it requires no methods.
 */
package it.belleno.agencymaster.interfaces;

public interface IGetRequest {

}
