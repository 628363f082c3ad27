/*
 * Response carrying a list of houses, starting empty rather than null.
 */
package it.belleno.agencymaster.classes;

import java.util.ArrayList;

public class GetResponsePins extends GetResponse {
    public GetResponsePins() {
        super();
        houses = new ArrayList<House>();
    }

    public ArrayList<House> houses;
}
