package com.elverel.sos;

import java.util.ArrayList;
import java.util.List;

/** What an archive did: the items written, the types that could not be listed and the items that failed. */
public class ArchiveResult {
    private int m_numArchivedObjects;
    private final List<String> m_failedFilterForTypes = new ArrayList<>();
    private final List<String> m_failedIdsWithType = new ArrayList<>();

    void addArchived() {
        m_numArchivedObjects++;
    }

    void addFailedType(String type) {
        m_failedFilterForTypes.add(type);
    }

    void addFailedId(String type, String id) {
        m_failedIdsWithType.add(type + "/" + id);
    }

    public int getNumArchivedObjects() {
        return m_numArchivedObjects;
    }

    public int getNumErrors() {
        return m_failedFilterForTypes.size() + m_failedIdsWithType.size();
    }

    public List<String> getFailedFilterForTypes() {
        return m_failedFilterForTypes;
    }

    /** The items that failed, as "type/id". */
    public List<String> getFailedIdsWithType() {
        return m_failedIdsWithType;
    }
}
