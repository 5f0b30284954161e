package com.elverel.sos.virtualfolders;

/** The id of a virtual folder and the site it belongs to. */
public class FolderIdentifierResponse {
    private final String m_id;
    private final int m_siteId;

    public FolderIdentifierResponse(String id, int siteId) {
        m_id = id;
        m_siteId = siteId;
    }

    public String getId() {
        return m_id;
    }

    public int getSiteId() {
        return m_siteId;
    }

    @Override
    public String toString() {
        return m_id + "@" + m_siteId;
    }
}
