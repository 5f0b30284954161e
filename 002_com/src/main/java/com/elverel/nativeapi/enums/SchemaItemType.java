/*
 * Maps the seventeen schema item type strings to enum constants for JSON; serialization uses each
 * @JsonProperty name, and deserialization goes through forValue, which compares the input against
 * the string stored in every constant in declaration order.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The type of schema model item.
 */
public enum SchemaItemType {
    @JsonProperty("none")
    none("none"),
    @JsonProperty("dimension")
    dimension("dimension"),
    @JsonProperty("hierarchy")
    hierarchy("hierarchy"),
    @JsonProperty("level")
    level("level"),
    @JsonProperty("categorical")
    categorical("categorical"),
    @JsonProperty("measure")
    measure("measure"),
    @JsonProperty("value")
    value("value"),
    @JsonProperty("group")
    group("group"),
    @JsonProperty("categorical-group")
    categoricalGroup("categorical-group"),
    @JsonProperty("folder")
    folder("folder"),
    @JsonProperty("display-folder")
    displayFolder("display-folder"),
    @JsonProperty("field-folder")
    fieldFolder("field-folder"),
    @JsonProperty("table")
    table("table"),
    @JsonProperty("drillpath")
    drillpath("drillpath"),
    @JsonProperty("parameter")
    parameter("parameter"),
    @JsonProperty("header")
    header("header"),
    @JsonProperty("object")
    object("object");

    private String m_commandArgString;

    SchemaItemType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static SchemaItemType forValue(String strValue) {
        // "none" is itself a constant, so it resolves to none rather than failing;
        // "categorical-group" resolves to categoricalGroup and not to categorical, since equals
        // compares whole strings.
        for (SchemaItemType val : SchemaItemType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // Reached only after all seventeen comparisons fail, for example for "Folder" or
        // "field_folder".
        throw new RuntimeException("Unrecognized SchemaItemType value '" + strValue + "'");
    }
}
