/*
 * Maps the six acceleration status strings used in XML to enum constants and back. Each constant
 * keeps its XML spelling, which value() returns and fromValue() looks up.
 */
package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "accelerationStatusType")
@XmlEnum
public enum AccelerationStatusType {

    @XmlEnumValue("waiting")
    WAITING("waiting"),
    @XmlEnumValue("inProgress")
    IN_PROGRESS("inProgress"),
    @XmlEnumValue("accelerated")
    ACCELERATED("accelerated"),
    @XmlEnumValue("notUseful")
    NOT_USEFUL("notUseful"),
    @XmlEnumValue("failed")
    FAILED("failed"),
    @XmlEnumValue("unknown")
    UNKNOWN("unknown");
    private final String value;

    AccelerationStatusType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in order and matches case-sensitively. A null or unlisted string, such
     * as "Waiting", ends the loop and throws IllegalArgumentException carrying that string.
     */
    public static AccelerationStatusType fromValue(String v) {
        for (AccelerationStatusType c: AccelerationStatusType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
