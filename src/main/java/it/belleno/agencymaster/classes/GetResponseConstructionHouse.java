/*
 * Response carrying a list of houses; the list starts empty rather than null.
 */
package it.belleno.agencymaster.classes;

import java.util.ArrayList;

public class GetResponseConstructionHouse extends GetResponse {
    public ArrayList<House> houses;

    public GetResponseConstructionHouse() {
        super();
        houses = new ArrayList<>();
    }
}
