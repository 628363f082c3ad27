/*
 * Adds an id and a URL to the base fields, both empty strings by default.
 */
package it.belleno.agencymaster.classes;

public class GetRequestImages extends GetRequest
{
    public String Id = "";
    public String Url = "";
}
