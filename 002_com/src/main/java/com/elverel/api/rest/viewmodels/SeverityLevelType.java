/*
 * Maps the XML enumeration value Error to a Java constant and back, using the string stored in the
 * constant for both directions.
 */
package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for severityLevelType simple type.
 */
@XmlType(name = "severityLevelType")
@XmlEnum
public enum SeverityLevelType {

    @XmlEnumValue("Error")
    ERROR("Error");
    private final String value;

    SeverityLevelType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static SeverityLevelType fromValue(String v) {
        for (SeverityLevelType c: SeverityLevelType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Matching is exact and case-sensitive, so "error" or null reaches here and throws, with
        // the input as the message.
        throw new IllegalArgumentException(v);
    }

}
