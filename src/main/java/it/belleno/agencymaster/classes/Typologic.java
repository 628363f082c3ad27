/*
 * Holds one typologic row as plain fields behind getters and setters; no method checks or converts
 * a value, so strings start as "" and both numbers as 0 until set.
 */
package it.belleno.agencymaster.classes;

/**
 * A row of the typologic table: a category, contract or type (key) with its code and title.
 */
public class Typologic {

    private String key = "";
    private String code = "";
    private String title = "";
    /**
     * Nothing here ties minValue to maxValue, so a pair with min above max is kept as given.
     */
    private int minValue = 0;
    private int maxValue = 0;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
}
