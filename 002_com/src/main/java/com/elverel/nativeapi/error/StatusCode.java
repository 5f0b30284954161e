package com.elverel.nativeapi.error;

/**
 * Status of a failed native call; the numbers are those of the canonical status codes.
 */
public enum StatusCode {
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

    private final int m_number;

    StatusCode(int number) {
        m_number = number;
    }

    public int getNumber() {
        return m_number;
    }

    /**
     * The status code with the given number, UNKNOWN for a number that names none.
     */
    public static StatusCode forNumber(int number) {
        for (StatusCode code : values()) {
            if (code.m_number == number) {
                return code;
            }
        }
        return UNKNOWN;
    }
}
