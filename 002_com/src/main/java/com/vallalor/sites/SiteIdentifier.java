/*
 * Immutable pair of a numeric site id and a LUID; equality and hashing use both values, so the
 * same id with different LUIDs gives unequal keys.
 */
package com.vallalor.sites;

import java.util.Objects;

/**
 * A site, known by its id and its LUID.
 */
public final class SiteIdentifier {

    private final Long m_id;
    private final String m_luid;

    public SiteIdentifier(long id, String luid) {
        m_id = id;
        m_luid = luid;
    }

    public Long getId() {
        return m_id;
    }

    public String getLuid() {
        return m_luid;
    }

    @Override
    public boolean equals(Object other) {
        // The constructor boxes a primitive, so m_id is never null; the LUID may be null, hence
        // Objects.equals.
        return other instanceof SiteIdentifier && m_id.equals(((SiteIdentifier) other).m_id)
                && Objects.equals(m_luid, ((SiteIdentifier) other).m_luid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_luid);
    }

    @Override
    public String toString() {
        return "site " + m_id + " (" + m_luid + ")";
    }
}
