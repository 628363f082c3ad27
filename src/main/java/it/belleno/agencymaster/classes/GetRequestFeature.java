/*
 * Adds a code string, empty by default, to the base request fields.
 */
package it.belleno.agencymaster.classes;

public class GetRequestFeature extends GetRequest
{
    public String code = "";
}
