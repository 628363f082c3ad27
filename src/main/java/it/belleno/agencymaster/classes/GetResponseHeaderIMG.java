/*
 * Response whose nested data object holds one header image URL, filled by Gson from
 * url_image_android.
 */
package it.belleno.agencymaster.classes;

import com.google.gson.annotations.SerializedName;

public class GetResponseHeaderIMG extends GetResponse {


    public static class ResponseData {


        @SerializedName("url_image_android")
        private String  urlHeaderIMG;

        public String getUrlHeaderIMG() {
            return urlHeaderIMG;
        }
    }

    /**
     * Null if the JSON has no data object.
     */
    private ResponseData data;

    public ResponseData getData() {
        return data;
    }



}
