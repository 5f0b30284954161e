package com.elverel.domain.exceptions;

/**
 * A forbidden operation that names the site it concerns, so that a batch result can tell the
 * caller on which site an item failed.
 */
public class ForbiddenOperationSiteAwareException extends ForbiddenOperationException {
    private final Integer m_siteId;

    public ForbiddenOperationSiteAwareException(IErrorCode error, String message, Integer siteId) {
        super(error, message);
        m_siteId = siteId;
    }

    /** The id of the site concerned, or null when it is not known. */
    public Integer getSiteId() {
        return m_siteId;
    }
}
