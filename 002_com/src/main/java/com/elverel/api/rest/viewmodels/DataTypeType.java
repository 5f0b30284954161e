/*
 * Maps each dataTypeType XML string to a constant and back: value() returns the string a constant
 * was built with, and fromValue checks every constant for an exact, case-sensitive match.
 */
package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataTypeType simple type.
 */
@XmlType(name = "dataTypeType")
@XmlEnum
public enum DataTypeType {

    @XmlEnumValue("DATA_TYPE_UNSPECIFIED")
    DATA_TYPE_UNSPECIFIED("DATA_TYPE_UNSPECIFIED"),
    @XmlEnumValue("DATE")
    DATE("DATE"),
    @XmlEnumValue("DATETIME")
    DATETIME("DATETIME"),
    @XmlEnumValue("STRING")
    STRING("STRING"),
    @XmlEnumValue("INT")
    INT("INT"),
    @XmlEnumValue("FLOAT")
    FLOAT("FLOAT"),
    @XmlEnumValue("BOOL")
    BOOL("BOOL");
    private final String value;

    DataTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * A null or unmatched string, such as "int", throws IllegalArgumentException with that string
     * as its message; nothing falls back to DATA_TYPE_UNSPECIFIED.
     */
    public static DataTypeType fromValue(String v) {
        for (DataTypeType c: DataTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
