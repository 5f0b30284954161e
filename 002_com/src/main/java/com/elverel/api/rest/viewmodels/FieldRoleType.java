/*
 * Defines three field roles, each constant carrying the uppercase string used in XML; fromValue
 * compares each constant's string with equals and returns the first match.
 */
package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for fieldRoleType simple type.
 */
@XmlType(name = "fieldRoleType")
@XmlEnum
public enum FieldRoleType {

    @XmlEnumValue("FIELD_ROLE_UNSPECIFIED")
    FIELD_ROLE_UNSPECIFIED("FIELD_ROLE_UNSPECIFIED"),
    @XmlEnumValue("DIMENSION")
    DIMENSION("DIMENSION"),
    @XmlEnumValue("MEASURE")
    MEASURE("MEASURE");
    private final String value;

    FieldRoleType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static FieldRoleType fromValue(String v) {
        for (FieldRoleType c: FieldRoleType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Any other string, including lowercase forms like "measure" or null, throws
        // IllegalArgumentException carrying that input.
        throw new IllegalArgumentException(v);
    }

}
