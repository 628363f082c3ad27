/*
 * Response carrying a key string and a list of typologics, starting as an empty string and an
 * empty list.
 */
package it.belleno.agencymaster.classes;

import java.util.ArrayList;

public class GetResponseTypologic extends GetResponse {
    public String Key;
    public ArrayList<Typologic> typologics;

    public GetResponseTypologic() {
        super();
        Key = "";
        typologics = new ArrayList<Typologic>();
    }

}
