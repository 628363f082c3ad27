/*
 * Adds a list of Construction objects, empty rather than null initially.
 */
package it.belleno.agencymaster.classes;

import java.util.ArrayList;

public class GetResponseConstruction extends GetResponse
{
    public ArrayList<Construction> constructions = new ArrayList<>();
}
