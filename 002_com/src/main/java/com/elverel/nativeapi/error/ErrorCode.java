/*
 * Immutable value that pairs a native error number with a name. Two codes are equal when both
 * number and name match, null names included, and they hash the same way.
 */
package com.elverel.nativeapi.error;

import java.util.Objects;

/**
 * A native error code: its number and the name of the place that raised it.
 */
public final class ErrorCode {
    private final long m_code;
    private final String m_name;

    public ErrorCode(long code, String name) {
        m_code = code;
        m_name = name;
    }

    public long getCode() {
        return m_code;
    }

    public String getName() {
        return m_name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ErrorCode)) {
            return false;
        }
        ErrorCode that = (ErrorCode) other;
        return m_code == that.m_code && Objects.equals(m_name, that.m_name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_code, m_name);
    }

    @Override
    public String toString() {
        // Formats the number as at least eight uppercase hex digits: for example, code 255 with
        // name "io" gives "0x000000FF (io)", and a negative code prints all sixteen digits.
        return String.format("0x%08X (%s)", m_code, m_name);
    }
}
