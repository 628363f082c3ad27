/*
 * Response carrying a list of houses and their total count, starting as an empty list and zero.
 */
package it.belleno.agencymaster.classes;

import java.util.ArrayList;

public class GetResponseSearch extends GetResponse {
    public ArrayList<House> houses;
    public int totalHouses;

    public GetResponseSearch() {
        super();
        houses = new ArrayList<House>();
        totalHouses = 0;
    }
}
