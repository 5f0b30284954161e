package com.elverel.domain.content.dataroles.model;

/**
 * Indexing status for a field concept. The no-argument constructor leaves both codes null and the
 * version at 0, so callers cannot assume the codes are set.
 */
public class IndexingStatusResponseModel {
    // The status of the indexing for the field concept - if anything went wrong.
    private IndexingStatusCode m_indexingStatusCode;

    // The error code for unsuccessful field concept indexing.
    private IndexingErrorCode m_indexingErrorCode;

    // The value concept index version.
    private long m_indexedValueConceptVersion;

    public IndexingStatusResponseModel() {}

    public IndexingStatusResponseModel(IndexingStatusCode indexingStatusCode, IndexingErrorCode indexingErrorCode, long indexedValueConceptVersion) {
        this.m_indexingStatusCode = indexingStatusCode;
        this.m_indexingErrorCode = indexingErrorCode;
        this.m_indexedValueConceptVersion = indexedValueConceptVersion;
    }

    public IndexingStatusCode getFieldConceptIndexingStatusCode() { return this.m_indexingStatusCode; }

    public IndexingErrorCode getFieldConceptIndexingErrorCode() { return this.m_indexingErrorCode; }

    public long getFieldConceptIndexedValueConceptVersion() { return this.m_indexedValueConceptVersion; }
}
