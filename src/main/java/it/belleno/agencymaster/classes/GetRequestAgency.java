/*
 * Carries only the base GetRequest fields, with no extra parameters.
 */
package it.belleno.agencymaster.classes;

public class GetRequestAgency extends GetRequest
{

}
