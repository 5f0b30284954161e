/*
 * Pairs an external file pointer with a non-negative size and a flag for whether the file is
 * recorded in the database. Type, name and toString all delegate to the wrapped pointer, so two
 * infos for the same pointer report the same type and name.
 */
package com.elverel.domain.content.reducedresource;

import com.google.common.base.Preconditions;

/**
 * Holds the size of an external file, as well as whether or not it is recorded in the database.
 */
public class ExternalFileInfo {

    private final ExternalFilePointer m_file;
    private final long m_size;
    private final boolean m_isRecordedInDatabase;

    public ExternalFileInfo(ExternalFilePointer file, long size, boolean isRecordedInDatabase) {
        // A null pointer or a negative size throws IllegalArgumentException here, so every getter
        // can rely on both holding.
        Preconditions.checkArgument(file != null);
        Preconditions.checkArgument(size >= 0);
        m_file = file;
        m_size = size;
        m_isRecordedInDatabase = isRecordedInDatabase;
    }

    public ExternalFilePointer getFilePointer() {
        return m_file;
    }

    public ExternalFileType getType() {
        return m_file.getType();
    }

    public boolean hasType(ExternalFileType type) {
        return m_file.hasType(type);
    }

    public String getName() {
        return m_file.getName();
    }

    public long getSize() {
        return m_size;
    }

    public boolean isRecordedInDatabase() {
        return m_isRecordedInDatabase;
    }

    @Override
    public String toString() {
        return m_file.toString();
    }
}
