/*
 * Label/value pair with priority and visibility flags. The four is* checks match a fixed label
 * case-insensitively and also need a non-empty value.
 */
package it.belleno.agencymaster.classes;

public class Feature
{
    private String label = "";
    private String value = "";
    /**
     * These are boxed Booleans, so the setters accept null and the getters may then return null.
     */
    private Boolean isPriority = false;
    private Boolean isShow = true;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getPriority() {
        return isPriority;
    }

    public void setPriority(Boolean priority) {
        this.isPriority = priority;
    }

    /**
     * Both parts are required: label "URL_Share" with value "" gives false, and a null label or
     * value gives false rather than throwing.
     */
    public boolean isShareUrl() {
        return (label != null && label.toLowerCase().equals("url_share") && value != null && value.length() > 0);
    }

    public boolean isUrlFB() {
        return (label != null && label.toLowerCase().equals("url_share_facebook") && value != null && value.length() > 0);
    }

    public boolean isTemplateEmailHtml() {
        return (label != null && label.toLowerCase().equals("inviamail_template_html") && value != null && value.length() > 0);
    }

    public boolean isTemplateEmailPLain() {
        return (label != null && label.toLowerCase().equals("inviamail_template_plaintext") && value != null && value.length() > 0);
    }

    public Boolean getShow() {
        return isShow;
    }

    public void setShow(Boolean isShow) {
        this.isShow = isShow;
    }

}
