/*
 * Adds an integer city id, zero by default, to the base fields.
 */
package it.belleno.agencymaster.classes;

public class GetRequestZone extends GetRequest
{
    public int idCity = 0;
}
