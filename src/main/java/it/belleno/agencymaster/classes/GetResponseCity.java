/*
 * Adds a list of City objects, empty rather than null initially.
 */
package it.belleno.agencymaster.classes;

import java.util.ArrayList;

public class GetResponseCity extends GetResponse
{
    public ArrayList<City> cities = new ArrayList<City>();
}
