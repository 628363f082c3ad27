/*
 * Adds province, category and contract filters to the base request fields.
 */
package it.belleno.agencymaster.classes;

public class GetRequestCity extends GetRequest
{
    public int idProvince = 0;
    public int idCategory = 0;
    public String contract = "";
}
