/*
 * Carries a virtual folder to create: its id, site id, site luid and file list, as read-only
 * fields.
 */
package com.elverel.sos.virtualfolders;

import java.util.Collections;
import java.util.List;

/** A virtual folder to create: its id, its site and its files. */
public class FolderRequestMetadata {
    private final String m_id;
    private final int m_siteId;
    private final String m_siteLuid;
    private final List<FileRequestMetadata> m_files;

    public FolderRequestMetadata(String id, int siteId, String siteLuid, List<FileRequestMetadata> files) {
        m_id = id;
        m_siteId = siteId;
        m_siteLuid = siteLuid;
        // A null file list becomes an empty immutable list, so getFiles never returns null; a list
        // that is given is kept as passed, not copied.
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

    public List<FileRequestMetadata> getFiles() {
        return m_files;
    }
}
