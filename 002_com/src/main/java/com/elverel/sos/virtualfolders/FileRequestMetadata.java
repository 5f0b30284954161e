/*
 * Holds an item id and its relative path as an immutable value whose equality and hash cover both
 * fields, either of which may be null.
 */
package com.elverel.sos.virtualfolders;

import java.util.Objects;

/** A file of a virtual folder: the id it is stored under and its path within the folder. */
public class FileRequestMetadata {
    private final String m_id;
    private final String m_relativePath;

    public FileRequestMetadata(String id, String relativePath) {
        m_id = id;
        m_relativePath = relativePath;
    }

    public String getId() {
        return m_id;
    }

    public String getRelativePath() {
        return m_relativePath;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also returns false for null.
        if (!(o instanceof FileRequestMetadata)) {
            return false;
        }
        FileRequestMetadata other = (FileRequestMetadata) o;
        return Objects.equals(m_id, other.m_id) && Objects.equals(m_relativePath, other.m_relativePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_relativePath);
    }

    @Override
    public String toString() {
        // Prints path=id, for example docs/a.txt=42, with "null" for a missing part.
        return m_relativePath + "=" + m_id;
    }
}
