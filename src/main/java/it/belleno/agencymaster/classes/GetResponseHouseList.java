/*
 * Response carrying a list of houses, initialised empty rather than null.
 */
package it.belleno.agencymaster.classes;

import java.util.ArrayList;

public class GetResponseHouseList extends GetResponse {
    public  ArrayList<House> houses;

    public GetResponseHouseList() {
        super();
        houses =  new ArrayList<House>();
    }
}
