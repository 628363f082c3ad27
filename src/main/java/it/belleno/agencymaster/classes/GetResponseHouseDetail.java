/*
 * Response holding a single house, which stays null until assigned.
 */
package it.belleno.agencymaster.classes;

public class GetResponseHouseDetail extends GetResponse {
    public House house;

    public GetResponseHouseDetail() {
        super();
        house = null;
    }
}
