package com.elverel.server.status.reporting;

/**
 * The unique code of the point in the code that raised an error. Written as eight hex digits,
 * for example "0xc008f230".
 */
public final class TableauErrorCode {

    private final int m_uniqueThrowPointCode;

    public TableauErrorCode(int uniqueThrowPointCode) {
        m_uniqueThrowPointCode = uniqueThrowPointCode;
    }

    public int getUniqueThrowPointCode() {
        return m_uniqueThrowPointCode;
    }

    @Override
    public int hashCode() {
        return m_uniqueThrowPointCode;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TableauErrorCode
                && ((TableauErrorCode) other).m_uniqueThrowPointCode == m_uniqueThrowPointCode;
    }

    @Override
    public String toString() {
        return String.format("0x%08x", m_uniqueThrowPointCode);
    }
}
