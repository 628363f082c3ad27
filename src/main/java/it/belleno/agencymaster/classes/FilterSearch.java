package it.belleno.agencymaster.classes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One filter of the search form (assets/filter_search.json). Serializable because the filters
 * travel with a SearchSaved in an Intent. Only the zone filter uses the zone list.
 */
public class FilterSearch implements Serializable {

    private boolean white = false;
    private String title = "";
    private String key = "";
    private int type = 0;
    private String value = "";
    private String valueDisplay = "";
    private int orderList = 0;
    private String minValue = "";
    private String maxValue = "";
    // Set on the city filter: whether the chosen city has zones.
    private Boolean isZone = false;
    private ArrayList<Zone> zones = new ArrayList<Zone>();

    public boolean getWhite() {
        return white;
    }

    public void setWhite(boolean white) {
        this.white = white;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueDisplay() {
        return valueDisplay;
    }

    public void setValueDisplay(String valueDisplay) {
        this.valueDisplay = valueDisplay;
    }

    public int getOrderList() {
        return orderList;
    }

    public void setOrderList(int orderList) {
        this.orderList = orderList;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public Boolean getIsZone() {
        return isZone;
    }

    public void setIsZone(Boolean isZone) {
        this.isZone = isZone;
    }

    public ArrayList<Zone> getZones() {
        return zones;
    }

    /**
     * Marks as selected each of the given zones (fresh objects from the server) whose id is among
     * this filter's zones.
     */
    public void markSelected(ArrayList<Zone> list) {
        for (Zone zone : list) {
            for (Zone chosen : zones) {
                if (chosen.getIdZone() == zone.getIdZone()) {
                    zone.setSelected(true);
                    break;
                }
            }
        }
    }
}
