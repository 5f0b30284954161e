/*
 * Pairs an item id with its site context as a fixed key. Equality and hash use both, so the same
 * id in two sites gives two different identifiers.
 */
package com.elverel.sos.interfaces;

import java.util.Objects;

/**
 * The id of a stored item together with the site it belongs to.
 */
public class SosItemIdentifier {
    private final ISosSiteContext m_siteContext;
    private final String m_id;

    public SosItemIdentifier(ISosSiteContext siteContext, String id) {
        m_siteContext = siteContext;
        m_id = id;
    }

    public ISosSiteContext getSiteContext() {
        return m_siteContext;
    }

    public String getId() {
        return m_id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SosItemIdentifier)) {
            return false;
        }
        SosItemIdentifier other = (SosItemIdentifier) o;
        // Comparing contexts is left to the context's own equals; SosSiteContext, for example,
        // compares both id and LUID.
        return Objects.equals(m_id, other.m_id) && Objects.equals(m_siteContext, other.m_siteContext);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_siteContext);
    }

    @Override
    public String toString() {
        // Prints as id@context, for example "42@SosSiteContext{siteId=7, siteLuid=null}".
        return m_id + "@" + m_siteContext;
    }
}
