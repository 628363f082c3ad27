/*
 * No fields of its own; EndlessScrollListener casts highlight requests to it.
 */
package it.belleno.agencymaster.classes;

public class GetRequestHouse extends GetRequest
{

}
