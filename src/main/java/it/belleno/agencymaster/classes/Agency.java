package it.belleno.agencymaster.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An agency with its contact infos. Serializable because AgencyDetailFragment passes it in its
 * arguments.
 */
public class Agency implements Serializable {

    private String idAgency = "";
    private String name = "";
    private String address = "";
    // Agencies loaded without their values (getFilters) keep this empty list.
    private List<Info> infos = new ArrayList<Info>();

    public String getIdAgency() {
        return idAgency;
    }

    public void setIdAgency(String idAgency) {
        this.idAgency = idAgency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<Info> getInfos() {
        return infos;
    }

    public void setInfos(List<Info> infos) {
        this.infos = infos;
    }

    /**
     * Stored keys keep the server's spelling ("Telefono") while callers ask "telefono" too, so the
     * case is ignored. Returns null when the agency has no such info.
     */
    public Info getInfoByKey(String key) {
        for (Info info : infos) {
            if (info.getKey().equalsIgnoreCase(key)) {
                return info;
            }
        }
        return null;
    }
}
