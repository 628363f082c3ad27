/*
 * Response carrying a list of features, initialised empty so it is never null at construction.
 */
package it.belleno.agencymaster.classes;

import java.util.ArrayList;

public class GetResponseFeature extends GetResponse {
    public ArrayList<Feature> features;

    public GetResponseFeature()
    {
        super();
        features = new ArrayList<Feature>();
    }
}
