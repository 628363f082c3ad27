/*
 * Adds an integer agency id, zero by default, to the base fields.
 */
package it.belleno.agencymaster.classes;

public class GetRequestPins extends GetRequest
{
    public int idAgency = 0;
}
