/*
 * Carries an AppColors object in data, null until it is filled.
 */
package it.belleno.agencymaster.classes;

public class GetResponseColors extends GetResponse
{
    public AppColors data;

    public GetResponseColors() {

    }
}
