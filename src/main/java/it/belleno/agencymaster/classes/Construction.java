package it.belleno.agencymaster.classes;

import java.util.ArrayList;

/**
 * A new construction: a listing like a house, plus the houses (units) it holds. The list starts
 * empty and is fetched when the detail screen finds it empty.
 */
public class Construction extends House {

    private ArrayList<House> houses = new ArrayList<House>();

    public ArrayList<House> getHouses() {
        return houses;
    }

    public void setHouses(ArrayList<House> houses) {
        this.houses = houses;
    }
}
