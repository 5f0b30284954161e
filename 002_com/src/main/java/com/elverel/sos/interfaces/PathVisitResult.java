package com.elverel.sos.interfaces;

import java.nio.file.Path;

/** What a copy of a file or folder went through: its root, and how many folders, files and bytes. */
public class PathVisitResult {
    private final Path m_path;
    private final int m_numFolders;
    private final int m_numFiles;
    private final long m_numBytes;

    public PathVisitResult(Path path, int numFolders, int numFiles, long numBytes) {
        m_path = path;
        m_numFolders = numFolders;
        m_numFiles = numFiles;
        m_numBytes = numBytes;
    }

    public Path getPath() {
        return m_path;
    }

    public int getNumFolders() {
        return m_numFolders;
    }

    public int getNumFiles() {
        return m_numFiles;
    }

    public long getNumBytes() {
        return m_numBytes;
    }

    @Override
    public String toString() {
        return m_path + " (folders:" + m_numFolders + ", files:" + m_numFiles + ", bytes:" + m_numBytes + ")";
    }
}
