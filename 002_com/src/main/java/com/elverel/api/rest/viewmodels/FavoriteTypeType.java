/*
 * Lists the item kinds that FavoriteOrderingType uses in its favoriteType and
 * favoriteTypeMoveAfter attributes, each constant holding the exact lowercase string written to
 * and read from XML. value() returns that string, and fromValue maps a string back by scanning
 * values() in declaration order.
 */
package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for favoriteTypeType simple type.
 */
@XmlType(name = "favoriteTypeType")
@XmlEnum
public enum FavoriteTypeType {

    @XmlEnumValue("collection")
    COLLECTION("collection"),
    @XmlEnumValue("datarole")
    DATAROLE("datarole"),
    @XmlEnumValue("datasource")
    DATASOURCE("datasource"),
    @XmlEnumValue("flow")
    FLOW("flow"),
    @XmlEnumValue("metric")
    METRIC("metric"),
    @XmlEnumValue("project")
    PROJECT("project"),
    @XmlEnumValue("view")
    VIEW("view"),
    @XmlEnumValue("workbook")
    WORKBOOK("workbook");
    private final String value;

    FavoriteTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static FavoriteTypeType fromValue(String v) {
        for (FavoriteTypeType c: FavoriteTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Matching is exact and case-sensitive: "view" gives VIEW, but "View" or null reaches this
        // throw.
        throw new IllegalArgumentException(v);
    }

}
