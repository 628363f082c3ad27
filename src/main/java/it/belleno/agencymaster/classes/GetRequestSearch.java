/*
 * Adds a SearchSaved, null by default; GetSearchResultAsyncTask sends this request.
 */
package it.belleno.agencymaster.classes;

public class GetRequestSearch extends GetRequest
{
    public SearchSaved searchSaved = null;
}
