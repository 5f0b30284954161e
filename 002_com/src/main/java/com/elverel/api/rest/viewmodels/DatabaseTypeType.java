/*
 * Binds the four databaseTypeType XML strings to constants whose Java names differ from their
 * strings, so name() gives "CLOUD_FILE" while value() gives "CloudFile".
 */
package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for databaseTypeType simple type.
 */
@XmlType(name = "databaseTypeType")
@XmlEnum
public enum DatabaseTypeType {

    @XmlEnumValue("CloudFile")
    CLOUD_FILE("CloudFile"),
    @XmlEnumValue("DatabaseServer")
    DATABASE_SERVER("DatabaseServer"),
    @XmlEnumValue("File")
    FILE("File"),
    @XmlEnumValue("WebDataConnector")
    WEB_DATA_CONNECTOR("WebDataConnector");
    private final String value;

    DatabaseTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact: "cloudfile", "CLOUD_FILE" or null all throw IllegalArgumentException.
     */
    public static DatabaseTypeType fromValue(String v) {
        for (DatabaseTypeType c: DatabaseTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
