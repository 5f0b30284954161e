package com.elverel.domain.extractdata.model;

/**
 * What an extract service task asks of the service: create the extract, refresh it fully, or
 * refresh it incrementally.
 */
public enum ExtractOperation {
    EXTRACT_SERVICE_CREATE("Create extract"),
    EXTRACT_SERVICE_FULL_REFRESH("Full extract refresh"),
    EXTRACT_SERVICE_INCREMENT("Incremental extract refresh");

    private final String m_operationName;

    ExtractOperation(String operationName) {
        m_operationName = operationName;
    }

    /**
     * The operation's name for logs.
     */
    public String getOperationName() {
        return m_operationName;
    }
}
