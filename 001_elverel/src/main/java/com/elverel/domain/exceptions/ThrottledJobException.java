package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

/**
 * A background job was not run because its site has used up its quota (of runs or run time) for
 * now.
 */
public class ThrottledJobException extends DomainException {
    private final String m_siteLuid;
    private final String m_jobType;

    public ThrottledJobException(String siteLuid) {
        this(siteLuid, null);
    }

    public ThrottledJobException(String siteLuid, String jobType) {
        super(CommonErrorCode.TOO_MANY_REQUESTS, jobType == null
                ? "Jobs of site " + siteLuid + " are throttled."
                : "Jobs of type " + jobType + " of site " + siteLuid + " are throttled.");
        m_siteLuid = siteLuid;
        m_jobType = jobType;
    }

    public String getSiteLuid() {
        return m_siteLuid;
    }

    /** The throttled job type, or null when all the site's jobs are throttled. */
    public String getJobType() {
        return m_jobType;
    }
}
