/*
 * Data types a field concept can hold, convertible from a constant name or from an integer code.
 */
package com.elverel.domain.content.dataroles.model;

public enum DataType {

    DATA_TYPE_UNSPECIFIED,
    DATE,
    DATETIME,
    STRING,
    INT,
    FLOAT,
    BOOL;

    public String value() {
        return name();
    }

    /**
     * Delegates to the built-in name lookup, so the string must match a constant name exactly,
     * case included.
     */
    public static DataType fromValue(String v) {
        return valueOf(v);
    }

    /**
     * Maps codes 0 to 6 onto the constants in declaration order, so 3 gives STRING; null yields
     * null and any other number, such as 7 or -1, throws IllegalArgumentException.
     */
    public static DataType valueOf(Integer value ) {
        if (value == null) {
            return null;
        }
        else {
            switch(value) {
                case 0: return DATA_TYPE_UNSPECIFIED;
                case 1: return DATE;
                case 2: return DATETIME;
                case 3: return STRING;
                case 4: return INT;
                case 5: return FLOAT;
                case 6: return  BOOL;
                default: throw new IllegalArgumentException("invalid DataType");
            }
        }
    }
}
