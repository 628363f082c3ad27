/*
 * Response whose nested data object holds an endpoint, a store URL and an is_mandatory code, which
 * Gson fills from JSON and isMandatory turns into an enum level.
 */
package it.belleno.agencymaster.classes;

import com.google.gson.annotations.SerializedName;

public class GetResponseSettings extends GetResponse {

    public static class ResponseSettingsData {

        public enum IsMandatoryType {
            NONE, RECOMMENDED, MANDATORY,
        }

        private String endpoint;

        public String getEndpoint() {
            return endpoint;
        }

        @SerializedName("is_mandatory")
        private int isMandatory;

        /**
         * Maps the raw codes 0, 1 and 2 to NONE, RECOMMENDED and MANDATORY; any other value, and a
         * missing field left at 0, gives NONE.
         */
        public IsMandatoryType isMandatory() {
            switch (isMandatory) {
                case 0:
                    return IsMandatoryType.NONE;
                case 1:
                    return IsMandatoryType.RECOMMENDED;
                case 2:
                    return IsMandatoryType.MANDATORY;
                default:
                    return IsMandatoryType.NONE;
            }
        }

        @SerializedName("url_store")
        private String urlStore;

        public String getUrlStore() {
            return urlStore;
        }
    }

    private ResponseSettingsData data;

    public ResponseSettingsData getData() {
        return data;
    }

}
