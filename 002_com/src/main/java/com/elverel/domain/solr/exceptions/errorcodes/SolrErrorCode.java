/*
 * Lists Solr failure categories, each with its own integer code in the 200000 range, which
 * getErrorCode reports through the IErrorCode contract.
 */
package com.elverel.domain.solr.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum SolrErrorCode implements IErrorCode {

    /**
     * Codes run consecutively from 200000 to 200007, with no value repeated.
     */
    SOLR_COMMUNICATION_ERROR(200000),
    SOLR_NOT_ENABLED(200001),
    SOLR_INDEXING_FAILED(200002),
    SOLR_INVALID_REQUEST(200003),
    SOLR_UNSUPPORTED_ATTRIBUTE(200004),
    SOLR_BAD_SYNTAX(200005),
    SOLR_UNCATEGORIZED_ERROR(200006),
    SOLR_TEMPORARILY_UNAVAILABLE(200007);

    private int m_errorCode;

    SolrErrorCode(int errorCode) {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode() {
        return m_errorCode;
    }
}
