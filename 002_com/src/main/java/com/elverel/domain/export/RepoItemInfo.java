package com.elverel.domain.export;

import com.elverel.domain.export.entity.ExportableRepositoryIdColumn;

/**
 * Class to describe a repo item by record ID and repo ID.
 *
 */
class RepoItemInfo {
    /** Record ID of the content, if available. */
    public final Integer m_recordId;

    /** Repo ID of the content. */
    public final Long m_repoId;

	/** Column metadata for the item. */
	public final ExportableRepositoryIdColumn m_column;

    /**
     * Stores the three values as given with no checks, so recordId and column may be null.
     */
    public RepoItemInfo(Integer recordId, Long repoId, ExportableRepositoryIdColumn column) {
        m_recordId = recordId;
        m_repoId = repoId;
		m_column = column;
    }
}
