/*
 * Counters that Reaper fills during one reap by writing the package-private fields directly;
 * callers read them through the getters. Each starts at zero or false.
 */
package com.elverel.sos.reconciler;

/** What one reap of a type did. */
public class ReapResult {
    /**
     * Every item listed for reaping, including those left untouched after an interrupt.
     */
    int m_numItems;
    int m_numDeleted;
    long m_sizeOfDeleted;
    int m_numErrors;
    /**
     * These three count folders only; the files inside them are counted in m_numDeleted and
     * m_numErrors.
     */
    int m_numVirtualFolders;
    int m_numVirtualFoldersDeleted;
    int m_numVirtualFolderErrors;
    boolean m_interrupted;

    public int getNumItems() {
        return m_numItems;
    }

    public int getNumDeleted() {
        return m_numDeleted;
    }

    public long getSizeOfDeleted() {
        return m_sizeOfDeleted;
    }

    public int getNumErrors() {
        return m_numErrors;
    }

    public int getNumVirtualFolders() {
        return m_numVirtualFolders;
    }

    public int getNumVirtualFoldersDeleted() {
        return m_numVirtualFoldersDeleted;
    }

    public int getNumVirtualFolderErrors() {
        return m_numVirtualFolderErrors;
    }

    public boolean getInterrupted() {
        return m_interrupted;
    }
}
