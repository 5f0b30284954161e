package com.elverel.domain.publishedconnection.controllers.command;

public class ProtobufUtil {

    /**
     * Protobuf string values are always initialized to empty string ("").  In general, this is
     * compatible with the JSON input we are handling since their JSON mappers define those
     * same defaults -- but in some cases the empty string is significantly different from 'null'.
     * For example, the caption of a table.
     */
    public static String nullIfDefaultValue(String protobufString) {
        return isDefaultValue(protobufString) ? null : protobufString;
    }

    /**
     * Checks to see whether a protobuf string uses its default value (empty string)
     */
    public static boolean isDefaultValue(String protobufString) {
        // Only the exact empty string matches; null is not a default value, so nullIfDefaultValue
        // returns a null argument unchanged.
        return "".equals(protobufString);
    }

}
