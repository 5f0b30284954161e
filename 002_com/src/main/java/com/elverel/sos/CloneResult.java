package com.elverel.sos;

import java.io.File;

/** The new item made by cloning part of a folder item, and its location. */
public class CloneResult {
    private final String m_id;
    private final File m_location;

    public CloneResult(String id, File location) {
        m_id = id;
        m_location = location;
    }

    public String getId() {
        return m_id;
    }

    public File getLocation() {
        return m_location;
    }
}
