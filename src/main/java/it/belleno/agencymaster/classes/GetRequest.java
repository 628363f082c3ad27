/*
 * Common request fields. ApiKey, Language and countResult copy AgencyApp's static values when each
 * request is constructed, so later changes reach only new requests.
 */
package it.belleno.agencymaster.classes;

import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.interfaces.IGetRequest;

public class GetRequest implements IGetRequest
{
    public String ApiKey =  AgencyApp.api_key;
    public String Language = AgencyApp.language;
    public int countResult = AgencyApp.countResult;
    public int orderList = 0;
    public int page = 1;
    public String Tag;

    public GetRequest() {

    }

    public GetRequest(String Api) {
        ApiKey = Api;
    }

    public String getPlatform() {
        return "android";
    }

}
