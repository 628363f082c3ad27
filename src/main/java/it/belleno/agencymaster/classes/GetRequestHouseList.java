/*
 * Adds a list of House objects, starting empty rather than null.
 */
package it.belleno.agencymaster.classes;

import java.util.ArrayList;

public class GetRequestHouseList extends GetRequest
{
    public ArrayList<House> houses = new ArrayList<>();
}
