/*
 * Lists the supported API versions, each pairing a display string with a numeric key; undefined
 * carries a null name and key zero.
 */
package com.elverel.api.clientxml;

public enum ApiVersion {
    undefined( null, 0 ),
    V026( "0.26", 0.26 ),
    V028( "0.28", 0.28 ),
    V029( "0.29", 0.29 ),
    V030( "0.3", 0.3 ),
    V031( "0.31", 0.31 );

    private String m_name;
    private double m_key;

    private ApiVersion( String name, double key ) {
        m_name = name;
        m_key = key;
    }

    public String getName() {
        return m_name;
    }

    public double getKey() {
        return m_key;
    }
}
