package it.belleno.agencymaster.classes;

import java.io.Serializable;

/**
 * Serializable because the zones of the zone filter travel with a SearchSaved in an Intent.
 */
public class Zone implements Serializable {

    private int idZone = 0;
    private String title = "";
    private boolean selected = false;

    public int getIdZone() {
        return idZone;
    }

    public void setIdZone(int idZone) {
        this.idZone = idZone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
