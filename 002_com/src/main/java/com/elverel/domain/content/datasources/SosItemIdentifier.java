/*
 * Immutable pair of an item id string and a site id. Both are set once in the constructor, may be
 * null, and are read back unchanged.
 */
package com.elverel.domain.content.datasources;

public class SosItemIdentifier {
    private final String m_sosId;
    private final Integer m_siteId;

    public SosItemIdentifier(String sosId, Integer siteId) {
        this.m_sosId = sosId;
        this.m_siteId = siteId;
    }

    public String getSosId() {
        return this.m_sosId;
    }

    public Integer getSiteId() {
        return this.m_siteId;
    }
}
