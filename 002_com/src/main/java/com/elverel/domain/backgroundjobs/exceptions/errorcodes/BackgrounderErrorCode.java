package com.elverel.domain.backgroundjobs.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * An error code class describing failures related to the Backgrounder.
 */
public enum BackgrounderErrorCode implements IErrorCode {
     
    /**
     * The job is site-scoped but the site ID is not specified
     */
    SITE_SCOPED_JOB_NO_SITE_ID(         390000);
    
    /**
     * Set once from the constant's declaration and returned unchanged by getErrorCode; nothing
     * here checks numbers for uniqueness.
     */
    private int m_errorCode;
    private BackgrounderErrorCode(int errorCode) {
        m_errorCode = errorCode;
    }
    @Override
    public int getErrorCode() {
        return m_errorCode;
    }
}
