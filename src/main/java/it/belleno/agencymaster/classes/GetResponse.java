/*
 * Base response: code defaults to 0 and Error to null until filled.
 */
package it.belleno.agencymaster.classes;

import it.belleno.agencymaster.interfaces.IGetResponse;

public class GetResponse implements IGetResponse
{
    public int code;
    public String Error;

}
