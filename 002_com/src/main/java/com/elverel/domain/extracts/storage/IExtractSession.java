package com.elverel.domain.extracts.storage;

import com.elverel.domain.extracts.storage.extract.IExtract;

import java.util.Date;

/**
 * A session (a workbook or datasource editing session on a worker) that uses an extract.
 */
public interface IExtractSession {
    /**
     * Stored by name in extract_sessions.session_type.
     */
    enum SessionType {
        Workbook,
        Datasource
    }

    Integer getId();

    IExtract getExtract();

    String getSessionGuid();

    String getWorkerName();

    SessionType getSessionType();

    Date getCreatedAt();
}
