/*
 * Response carrying a list of provinces, initialised empty rather than null.
 */
package it.belleno.agencymaster.classes;

import java.util.ArrayList;

public class GetResponseProvince extends GetResponse{
    public ArrayList<Province> provinces;

    public GetResponseProvince() {
        super();
        provinces = new ArrayList<Province>();
    }
}
