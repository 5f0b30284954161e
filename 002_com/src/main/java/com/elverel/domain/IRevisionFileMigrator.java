package com.elverel.domain;

import com.elverel.domain.content.IResourceVersion;

import java.util.List;

/**
 * Moves the files of workbook and datasource versions into the revision store, page by page in
 * order of version id.
 */
public interface IRevisionFileMigrator {

    /**
     * A version to move together with its id, the point from which the next page starts.
     */
    class IterableVersion {
        private final int m_id;
        private final IResourceVersion m_version;

        public IterableVersion(int id, IResourceVersion version) {
            m_id = id;
            m_version = version;
        }

        public int getId() {
            return m_id;
        }

        public IResourceVersion getVersion() {
            return m_version;
        }
    }

    /** Up to pageSize workbook versions whose files are still to move, with ids above startId. */
    List<IterableVersion> getListOfWorkbookVersionsToMove(int startId, int pageSize);

    /** Up to pageSize datasource versions whose files are still to move, with ids above startId. */
    List<IterableVersion> getListOfDatasourceVersionsToMove(int startId, int pageSize);

    void moveWorkbookVersionFile(IterableVersion version);

    void moveDatasourceVersionFile(IterableVersion version);
}
