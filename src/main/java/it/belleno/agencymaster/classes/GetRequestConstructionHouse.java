/*
 * Adds a construction identifier, empty by default, to the base fields.
 */
package it.belleno.agencymaster.classes;

public class GetRequestConstructionHouse extends GetRequest
{
    public String IdConstruction = "";
}
