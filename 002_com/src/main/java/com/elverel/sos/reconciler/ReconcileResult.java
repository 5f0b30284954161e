package com.elverel.sos.reconciler;

/** What one reconciliation of a type did. */
public class ReconcileResult {
    int m_numItems;
    int m_numReconciled;
    int m_numConflicts;
    int m_numUploaded;
    long m_sizeOfUploaded;
    int m_numDeleted;
    long m_sizeOfDeleted;
    int m_numImported;
    int m_numErrors;
    int m_numProviderListFailure;
    int m_numVirtualFolders;
    int m_numFilesInVirtualFolder;
    int m_numVirtualFoldersDeleted;
    int m_numVirtualFolderErrors;
    boolean m_interrupted;

    /** Items the type refers to. */
    public int getNumItems() {
        return m_numItems;
    }

    /** Items every provider already held as they should. */
    public int getNumReconciled() {
        return m_numReconciled;
    }

    /** Items the type refers to that no provider holds. */
    public int getNumConflicts() {
        return m_numConflicts;
    }

    /** Copies written from the primary to a secondary. */
    public int getNumUploaded() {
        return m_numUploaded;
    }

    public long getSizeOfUploaded() {
        return m_sizeOfUploaded;
    }

    /** Copies deleted because the type no longer refers to them. */
    public int getNumDeleted() {
        return m_numDeleted;
    }

    public long getSizeOfDeleted() {
        return m_sizeOfDeleted;
    }

    /** Items the primary lacked and got back from a secondary. */
    public int getNumImported() {
        return m_numImported;
    }

    public int getNumErrors() {
        return m_numErrors;
    }

    public int getNumProviderListFailure() {
        return m_numProviderListFailure;
    }

    public int getNumVirtualFolders() {
        return m_numVirtualFolders;
    }

    public int getNumFilesInVirtualFolder() {
        return m_numFilesInVirtualFolder;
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
