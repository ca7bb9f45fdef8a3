package com.calvodex.ads.fw.common.reports;

/**
 * A field a report shows: the NAME of its ADSFields row.
 */
public class ReportsFieldInfo {

    /**
     * No equals or hashCode, so two instances with the same key are distinct map keys.
     */
    private final String fieldKey;

    public ReportsFieldInfo(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
