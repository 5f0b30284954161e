/*
 * Value object that wraps a single site id. Equality and hash code depend only on that id, so two
 * locators for the same site match as map keys.
 */
package com.elverel.domain.slack.interfaces;

import java.util.Objects;

public class TokenLocator {
    private final int m_siteId;

    public TokenLocator(int siteId) {
        m_siteId = siteId;
    }

    public int getSiteId() { return m_siteId; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass instead of instanceof, so a subclass instance never equals a plain
        // TokenLocator.
        if (o == null || getClass() != o.getClass()) return false;

        TokenLocator that = (TokenLocator) o;

        return m_siteId == that.m_siteId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_siteId);
    }

    @Override
    public String toString() {
        return "TokenLocator{" +
                "m_siteId=" + m_siteId +
                '}';
    }
}
