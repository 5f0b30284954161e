package com.elverel.tdfs.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the folders of a file type that the nodes of the file store should hold, taken at a
 * start time, with the operations to carry out on other folders.
 */
public class FolderList {
    private final String m_fileType;
    private final ListType m_listType;
    private final long m_startTime;
    private final List<String> m_folderNames = new ArrayList<>();
    private final List<FolderOperation> m_folderOperations = new ArrayList<>();
    private long m_numberOfRecords;

    public FolderList(String fileType, ListType listType, long startTime) {
        m_fileType = fileType;
        m_listType = listType;
        m_startTime = startTime;
    }

    public String getFileType() {
        return m_fileType;
    }

    public ListType getListType() {
        return m_listType;
    }

    /** When the list was taken, by the file store's clock. */
    public long getStartTime() {
        return m_startTime;
    }

    public List<String> getFolderNames() {
        return m_folderNames;
    }

    public List<FolderOperation> getFolderOperations() {
        return m_folderOperations;
    }

    /** The number of folder names the list was written with. */
    public long getNumberOfRecords() {
        return m_numberOfRecords;
    }

    public void setNumberOfRecords(long numberOfRecords) {
        m_numberOfRecords = numberOfRecords;
    }
}
