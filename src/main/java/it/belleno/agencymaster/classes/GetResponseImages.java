/*
 * Response carrying a list of photos, created empty by the constructor.
 */
package it.belleno.agencymaster.classes;

import java.util.ArrayList;

public class GetResponseImages extends GetResponse {
    public GetResponseImages() {
        super();
        images = new ArrayList<Photo>();
    }

    public ArrayList<Photo> images;
}
