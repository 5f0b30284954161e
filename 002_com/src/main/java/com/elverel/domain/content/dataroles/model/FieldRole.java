/*
 * Role of a field, dimension or measure, with an unspecified constant, convertible from its name
 * or an integer code.
 */
package com.elverel.domain.content.dataroles.model;

public enum FieldRole {

    FIELD_ROLE_UNSPECIFIED,
    DIMENSION,
    MEASURE;

    public String value() {
        return name();
    }

    public static FieldRole fromValue(String v) {
        return valueOf(v);
    }

    /**
     * Maps 0, 1 and 2 to the constants in declaration order, returns null for null and throws
     * IllegalArgumentException for anything else, such as 3.
     */
    public static FieldRole valueOf(Integer value ) {
        if (value == null) {
            return null;
        }
        else {
            switch(value) {
                case 0: return FIELD_ROLE_UNSPECIFIED;
                case 1: return DIMENSION;
                case 2: return MEASURE;
                default: throw new IllegalArgumentException("invalid FieldRole");
            }
        }
    }
}
