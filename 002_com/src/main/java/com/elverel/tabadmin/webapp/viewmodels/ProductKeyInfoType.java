/*
 * Holder of three string fields with chained setters, with no parsing or checks.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlType;

/**
 * A product key as the licensing reports it: serial, expiration and maintenance dates.
 */
@XmlType(name = "productKeyInfo")
public class ProductKeyInfoType {

    private String m_serial;
    /**
     * Expiration and maintenance are plain strings that this class neither parses nor compares, so
     * their format is whatever the producer wrote.
     */
    private String m_expiration;
    private String m_maintenance;

    public String getSerial() {
        return m_serial;
    }

    public ProductKeyInfoType setSerial(String value) {
        m_serial = value;
        return this;
    }

    public String getExpiration() {
        return m_expiration;
    }

    public ProductKeyInfoType setExpiration(String value) {
        m_expiration = value;
        return this;
    }

    public String getMaintenance() {
        return m_maintenance;
    }

    public ProductKeyInfoType setMaintenance(String value) {
        m_maintenance = value;
        return this;
    }

}
