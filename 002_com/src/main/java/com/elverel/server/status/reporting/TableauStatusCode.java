package com.elverel.server.status.reporting;

/**
 * The category of a status, numbered as the gRPC status codes are.
 */
public enum TableauStatusCode {
    OK(0),
    CANCELLED(1),
    UNKNOWN(2),
    INVALID_ARGUMENT(3),
    DEADLINE_EXCEEDED(4),
    NOT_FOUND(5),
    ALREADY_EXISTS(6),
    PERMISSION_DENIED(7),
    RESOURCE_EXHAUSTED(8),
    FAILED_PRECONDITION(9),
    ABORTED(10),
    OUT_OF_RANGE(11),
    UNIMPLEMENTED(12),
    INTERNAL(13),
    UNAVAILABLE(14),
    DATA_LOSS(15),
    UNAUTHENTICATED(16);

    private final int m_value;

    TableauStatusCode(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    /**
     * The status code of the given value; UNKNOWN for a value that names none.
     */
    public static TableauStatusCode fromCodeValue(int value) {
        for (TableauStatusCode code : values()) {
            if (code.m_value == value) {
                return code;
            }
        }
        return UNKNOWN;
    }

    /**
     * The status code of the given decimal value; UNKNOWN for null, a non-number or a value that
     * names none.
     */
    public static TableauStatusCode fromCodeValue(String value) {
        if (value == null) {
            return UNKNOWN;
        }
        try {
            return fromCodeValue(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return UNKNOWN;
        }
    }
}
