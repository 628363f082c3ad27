/*
 * Response carrying a list of houses plus a total count, starting as an empty list and zero.
 */
package it.belleno.agencymaster.classes;

import java.util.ArrayList;

public class GetResponseHouse extends GetResponse {
    public ArrayList<House> houses;
    public int totalHouses;
    public GetResponseHouse() {
        super();
        houses = new ArrayList<House>();
        totalHouses = 0;

    }
}
