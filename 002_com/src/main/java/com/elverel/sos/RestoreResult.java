package com.elverel.sos;

import java.util.ArrayList;
import java.util.List;

/** What a restore did: the items stored, and the items that were stored already. */
public class RestoreResult {
    private int m_numRestoredObjects;
    private final List<String> m_duplicatesWithType = new ArrayList<>();

    void addRestored() {
        m_numRestoredObjects++;
    }

    void addDuplicate(String type, String id) {
        m_duplicatesWithType.add(type + "/" + id);
    }

    public int getNumRestoredObjects() {
        return m_numRestoredObjects;
    }

    public int getNumDuplicates() {
        return m_duplicatesWithType.size();
    }

    /** The items that were stored already, as "type/id". */
    public List<String> getDuplicatesWithType() {
        return m_duplicatesWithType;
    }
}
