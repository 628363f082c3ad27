/*
 * Base request fields only; its empty constructor keeps GetRequest's defaults.
 */
package it.belleno.agencymaster.classes;

public class GetRequestColors extends GetRequest
{
    public GetRequestColors() {

    }
}
