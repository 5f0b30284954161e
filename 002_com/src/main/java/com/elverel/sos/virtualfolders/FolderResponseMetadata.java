/*
 * Carries a stored virtual folder: its id, site id, site luid, last update time and files, as
 * read-only fields set once by the constructor.
 */
package com.elverel.sos.virtualfolders;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/** A stored virtual folder: its id, its site, when it last changed and its files. */
public class FolderResponseMetadata {
    private final String m_id;
    private final int m_siteId;
    private final String m_siteLuid;
    private final Date m_lastUpdatedAt;
    private final List<FileRequestMetadata> m_files;

    public FolderResponseMetadata(String id, int siteId, String siteLuid, Date lastUpdatedAt, List<FileRequestMetadata> files) {
        m_id = id;
        m_siteId = siteId;
        m_siteLuid = siteLuid;
        // The Date is kept and returned as the same object, so changing it through the getter
        // changes this instance.
        m_lastUpdatedAt = lastUpdatedAt;
        // A null file list becomes an empty immutable list, so callers can iterate it without a
        // null check.
        m_files = files != null ? files : Collections.emptyList();
    }

    public String getId() {
        return m_id;
    }

    public int getSiteId() {
        return m_siteId;
    }

    public String getSiteLuid() {
        return m_siteLuid;
    }

    public Date getLastUpdatedAt() {
        return m_lastUpdatedAt;
    }

    public List<FileRequestMetadata> getFiles() {
        return m_files;
    }
}
