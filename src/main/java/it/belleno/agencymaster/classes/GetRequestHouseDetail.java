/*
 * Adds one House to the base fields, null until the caller sets it.
 */
package it.belleno.agencymaster.classes;

public class GetRequestHouseDetail extends GetRequest
{
    public House house = null;
}
