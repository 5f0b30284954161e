/*
 * Holds the outcome of a finished indexing operation: a failure flag and, for failures, the
 * RuntimeException behind it. Instances are built through the success and failure factories, since
 * the constructor is protected.
 */
package com.elverel.domain.solr.document;

/**
 *  Represents a synchronously completed operation, success or otherwise, on the search service.
 */
public class IndexingOperationResult {
    public static IndexingOperationResult success() {
        IndexingOperationResult result = new IndexingOperationResult();
        result.m_isFailure = false;
        result.m_exception = null;

        return result;
    }

    public static IndexingOperationResult failure(RuntimeException exception) {
        IndexingOperationResult result = new IndexingOperationResult();
        result.m_isFailure = true;
        result.m_exception = exception;

        return result;
    }

    protected IndexingOperationResult() {
    }

    public boolean isFailure() {
        return m_isFailure;
    }

    public RuntimeException getException() {
        return m_exception;
    }

    /**
     * Defaults to failure, so an instance made without a factory reads as failed with a null
     * exception.
     */
    private boolean m_isFailure = true;
    private RuntimeException m_exception = null;
}
