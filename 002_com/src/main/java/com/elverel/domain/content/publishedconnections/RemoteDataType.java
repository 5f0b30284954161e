/*
 * Maps integer remote data type codes to enum constants and back. Each constant stores its code,
 * and a static map built from values() resolves a code to its constant.
 */
package com.elverel.domain.content.publishedconnections;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum RemoteDataType {

    RDT_EMPTY(0),
    RDT_NULL(1),
    RDT_I2(2),
    RDT_I4(3),
    RDT_R4(4),
    RDT_R8(5),
    RDT_CY(6),
    RDT_DATE(7),
    RDT_BSTR(8),
    RDT_IDISPATCH(9),
    RDT_ERROR(10),
    RDT_BOOL(11),
    RDT_VARIANT(12),
    RDT_IUNKNOWN(13),
    RDT_DECIMAL(14),
    RDT_UI1(17),
    RDT_ARRAY(8192),
    RDT_BYREF(16384),
    RDT_I1(16),
    RDT_UI2(18),
    RDT_UI4(19),
    RDT_I8(20),
    RDT_UI8(21),
    RDT_GUID(72),
    RDT_VECTOR(4096),
    RDT_FILETIME(64),
    RDT_RESERVED(32768),
    RDT_BYTES(128),
    RDT_STR(129),
    RDT_WSTR(130),
    RDT_NUMERIC(131),
    RDT_UDT(132),
    RDT_DBDATE(133),
    RDT_DBTIME(134),
    RDT_DBTIMESTAMP(135),
    RDT_HCHAPTER(136),
    RDT_PROPVARIANT(138),
    RDT_VARNUMERIC(139);

    /**
     * Built once at class initialization. Collectors.toMap throws IllegalStateException if two
     * constants share a code, so codes must stay distinct; declaration order does not matter
     * because lookup is by key.
     */
    private static final Map<Integer, RemoteDataType> VALUES =
            Arrays.stream(RemoteDataType.values()).collect(Collectors.toMap(v -> v.m_value, v -> v));

    int m_value;

    private RemoteDataType(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    /**
     * Overloads the generated valueOf(String). A code with no constant, such as 15, throws
     * IllegalArgumentException with no message.
     */
    public static RemoteDataType valueOf(int value) {
        if (VALUES.containsKey(value)) {
            return VALUES.get(value);
        }

        throw new IllegalArgumentException();
    }
}
