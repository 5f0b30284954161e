/*
 * Holds one API method's name, URL, SSL flag and the client types that call it.
 */
package com.elverel.api.clientxml.impl;

import com.elverel.api.clientxml.ClientType;

public class ApiMethodDefinition {

    private final String m_name;
    private final String m_url;
    private final boolean m_useSsl;
    /**
     * Stores the array exactly as it was passed in.
     */
    private final ClientType[] m_clientTypes;

    public ApiMethodDefinition(String name, String url, boolean useSsl, ClientType[] clientTypes) {
        m_name = name;
        m_url = url;
        m_useSsl = useSsl;
        m_clientTypes = clientTypes;
    }

    public String getName() {
        return m_name;
    }

    public String getUrl() {
        return m_url;
    }

    public boolean useSsl() {
        return m_useSsl;
    }

    /**
     * Scans the client types linearly and compares them by identity. An empty array gives false,
     * and a null array throws NullPointerException.
     */
    public boolean isUsedByClient(ClientType clientType) {
        for (ClientType type : m_clientTypes) {
            if (type == clientType) {
                return true;
            }
        }
        return false;
    }
}
