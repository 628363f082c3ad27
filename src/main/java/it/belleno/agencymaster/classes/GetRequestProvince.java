/*
 * Adds category, type and contract filters; the ints default to zero.
 */
package it.belleno.agencymaster.classes;

public class GetRequestProvince extends GetRequest
{
    public int idCategory = 0;
    public int idType = 0;
    public String contract = "";
}
