/*
 * Adds nothing to the base code and Error response fields.
 */
package it.belleno.agencymaster.classes;

public class GetResponseAgency extends GetResponse
{
    public GetResponseAgency() {

    }
}
