/*
 * Holds the integer id of an extract operation, set once by the constructor and read through its
 * getter.
 */
package com.elverel.model.vizql.service.extract;

public class ExtractCreationResponse {

    private final int m_extractOperationId;

    public ExtractCreationResponse(int extractOperationId) {
        m_extractOperationId = extractOperationId;
    }

    public int getExtractOperationId() {
        return m_extractOperationId;
    }
}
