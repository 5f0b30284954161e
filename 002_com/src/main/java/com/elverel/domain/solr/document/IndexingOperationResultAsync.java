package com.elverel.domain.solr.document;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Represents an asynchronously completed operation, success or otherwise, on the search service.
 */
public class IndexingOperationResultAsync {

    protected IndexingOperationResultAsync() {};

    public static IndexingOperationResultAsync future(CompletableFuture<Void> asyncIndexingOperation) {
        IndexingOperationResultAsync result = new IndexingOperationResultAsync();
        result.m_future = asyncIndexingOperation;

        return result;
    }

    public static IndexingOperationResultAsync failure(RuntimeException ex) {
        IndexingOperationResultAsync result = new IndexingOperationResultAsync();
        result.m_result = IndexingOperationResult.failure(ex);

        return result;
    }

    public static IndexingOperationResultAsync success() {
        IndexingOperationResultAsync result = new IndexingOperationResultAsync();
        result.m_result = IndexingOperationResult.success();

        return result;
    }

    /**
     * Blocks until the future completes. Without a future the stored result is returned, which is
     * null for an instance made only through the protected constructor.
     */
    public IndexingOperationResult await() {
        if (m_future == null) {
            return m_result;
        }

        try {
            //Don't care about the value of the get. If it returns, the operation succeeded, otherwise it's an exception.
            m_future.get();
        } catch (ExecutionException | InterruptedException ex) {
            // For an ExecutionException the cause is what the operation threw. An interrupt
            // normally has no cause, so it ends in the wrapped RuntimeException below.
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException) {
                return IndexingOperationResult.failure((RuntimeException)cause);
            }
            //The future threw a checked exception and in this Async case we have no nice method of handling the exception
            throw new RuntimeException("Unable to handle error generated from future operation", ex);
        }

        return IndexingOperationResult.success();
    }

    /**
     * The factory methods set exactly one of m_future and m_result.
     */
    private CompletableFuture<Void> m_future = null;
    //Result that is already known without a future, returned as is.
    private IndexingOperationResult m_result = null;
}
