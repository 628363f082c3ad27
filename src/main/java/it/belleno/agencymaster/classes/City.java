package it.belleno.agencymaster.classes;

public class City {

    private int idCity = 0;
    private String title = "";
    // True when the city has zones, so the zone filter can be opened.
    private boolean zone = false;

    public int getIdCity() {
        return idCity;
    }

    public void setIdCity(int idCity) {
        this.idCity = idCity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getZone() {
        return zone;
    }

    public void setZone(boolean zone) {
        this.zone = zone;
    }
}
