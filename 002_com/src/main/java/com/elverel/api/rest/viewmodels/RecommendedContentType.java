/*
 * Maps the XML enumeration recommendedContentType onto a one-constant Java enum, keeping each
 * constant's string for lookup both ways.
 */
package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "recommendedContentType")
@XmlEnum
public enum RecommendedContentType {

    @XmlEnumValue("view")
    VIEW("view");
    private final String value;

    RecommendedContentType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches exactly and case-sensitively: "view" gives VIEW, while "View" or null gives
     * IllegalArgumentException.
     */
    public static RecommendedContentType fromValue(String v) {
        for (RecommendedContentType c: RecommendedContentType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
