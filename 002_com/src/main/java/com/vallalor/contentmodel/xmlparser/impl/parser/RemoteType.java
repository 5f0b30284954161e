package com.vallalor.contentmodel.xmlparser.impl.parser;

/**
 * The type a column has in its remote database, as a data source document gives it in a column's
 * {@code remote-type} element: an OLE DB type number ({@code DBTYPE_*}).
 */
public enum RemoteType {
    I2(2),
    I4(3),
    R4(4),
    R8(5),
    CY(6),
    DATE(7),
    BSTR(8),
    BOOL(11),
    VARIANT(12),
    DECIMAL(14),
    I1(16),
    UI1(17),
    UI2(18),
    UI4(19),
    I8(20),
    UI8(21),
    GUID(72),
    BYTES(128),
    STR(129),
    WSTR(130),
    NUMERIC(131),
    DBDATE(133),
    DBTIME(134),
    DBTIMESTAMP(135),
    UNKNOWN(-1);

    private final int m_code;

    RemoteType(int code) {
        m_code = code;
    }

    /** The OLE DB type number. */
    public int getCode() {
        return m_code;
    }

    /** The type of the given number; {@link #UNKNOWN} for a number that names none. */
    public static RemoteType fromCode(int code) {
        for (RemoteType type : values()) {
            if (type.m_code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
