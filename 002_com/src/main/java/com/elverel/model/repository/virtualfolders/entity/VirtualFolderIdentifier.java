package com.elverel.model.repository.virtualfolders.entity;

/**
 * The id and site of a virtual folder, as selected by a query.
 */
public class VirtualFolderIdentifier {

    private final String m_sosId;
    private final int m_siteId;

    public VirtualFolderIdentifier(String sosId, int siteId) {
        m_sosId = sosId;
        m_siteId = siteId;
    }

    public String getSosId() {
        return m_sosId;
    }

    public int getSiteId() {
        return m_siteId;
    }
}
