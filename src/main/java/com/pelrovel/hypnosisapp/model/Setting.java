package com.pelrovel.hypnosisapp.model;

/**
 * One key/value row of the settings table.
 */
public class Setting {
    /**
     * Left 0 by both constructors.
     */
    public int id;
    public String key;
    public String value;

    /**
     * Leaves key and value null.
     */
    public Setting() { }

    public Setting(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
