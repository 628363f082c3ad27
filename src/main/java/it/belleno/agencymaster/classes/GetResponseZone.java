/*
 * Response carrying a list of zones, initialised empty rather than null.
 */
package it.belleno.agencymaster.classes;

import java.util.ArrayList;

public class GetResponseZone extends GetResponse {
    public ArrayList<Zone> zones;

    public GetResponseZone() {
        super();
        zones = new ArrayList<Zone>();
    }
}
