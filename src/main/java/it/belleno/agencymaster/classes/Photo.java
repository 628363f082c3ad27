package it.belleno.agencymaster.classes;

public class Photo {

    private String code = "";
    private String url = "";
    // The placeholder photo gets no type, and the adapters upper-case it.
    private String typePhoto = "";

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTypePhoto() {
        return typePhoto;
    }

    public void setTypePhoto(String typePhoto) {
        this.typePhoto = typePhoto;
    }
}
