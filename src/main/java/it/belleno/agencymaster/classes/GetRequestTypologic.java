/*
 * Adds Key, which GetTypologicAsyncTask copies onto the response, plus category and contract
 * filters.
 */
package it.belleno.agencymaster.classes;

public class GetRequestTypologic extends GetRequest
{
    public String Key = "";
    public int idCategory = 0;
    public String contract = "";
}
