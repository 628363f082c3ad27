/*
 * Adds app and system version strings. Its only constructor also replaces the default ApiKey with
 * the given one.
 */
package it.belleno.agencymaster.classes;

public class GetRequestSettings extends GetRequest
{
    public String version;
    public String systemVersion;

    public GetRequestSettings(String Api, String version, String systemVersion) {
        super(Api);

        this.version = version;
        this.systemVersion = systemVersion;
    }

}
