package com.elverel.sos;

import java.io.File;

/**
 * A new item that the caller writes at a working location before it is stored. {@link #upload()}
 * stores what was written and returns the id, which is known from the start.
 */
public class Injection {

    /** Where the caller writes the item, and where it will be once stored. */
    public static class Locations {
        private final File m_workingDest;
        private final File m_dest;

        public Locations(File workingDest, File dest) {
            m_workingDest = workingDest;
            m_dest = dest;
        }

        public File getWorkingDest() {
            return m_workingDest;
        }

        public File getDest() {
            return m_dest;
        }
    }

    /** Stores what was written at the working location as the item with the given id. */
    public interface Uploader {
        void upload(String id, File workingDest);
    }

    private final String m_id;
    private final Locations m_locations;
    private final Uploader m_uploader;
    private boolean m_uploaded;

    public Injection(String id, Locations locations, Uploader uploader) {
        m_id = id;
        m_locations = locations;
        m_uploader = uploader;
    }

    public String getId() {
        return m_id;
    }

    public Locations getLocations() {
        return m_locations;
    }

    public synchronized String upload() {
        if (m_uploaded) {
            throw new IllegalStateException("item " + m_id + " was already uploaded");
        }
        m_uploader.upload(m_id, m_locations.getWorkingDest());
        m_uploaded = true;
        return m_id;
    }
}
