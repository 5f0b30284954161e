package com.elverel.sos;

/** How to archive: the file store host that holds the copies to archive. */
public class ArchiverOptions {
    private final String m_filestoreHostname;

    public ArchiverOptions(String filestoreHostname) {
        m_filestoreHostname = filestoreHostname;
    }

    public String getFilestoreHostname() {
        return m_filestoreHostname;
    }
}
