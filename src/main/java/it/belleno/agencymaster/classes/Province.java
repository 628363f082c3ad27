/*
 * Holds a province id and title, which start at 0 and an empty string until the setters change
 * them.
 */
package it.belleno.agencymaster.classes;

public class Province {

    private int idProvince;
    private String title;

    public Province()
    {
        idProvince = 0;
        title = "";
    }

    public int getIdProvince() {
        return idProvince;
    }

    public void setIdProvince(int idProvince) {
        this.idProvince = idProvince;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
