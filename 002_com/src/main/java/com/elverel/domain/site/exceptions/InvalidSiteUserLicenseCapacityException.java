/*
 * A DomainException that passes its error code and message to the superclass and also keeps four
 * boxed Integers: the user quota and the creator, interactor and viewer capacities. The getters
 * return these values exactly as the constructor received them. Nothing here checks them, so any
 * of them may be null, and a caller that unboxes one must allow for that.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * Carries the user quota and tier capacities that were asked for.
 */
public class InvalidSiteUserLicenseCapacityException extends DomainException {
    private final Integer m_userQuota;
    private final Integer m_creatorCapacity;
    private final Integer m_interactorCapacity;
    private final Integer m_viewerCapacity;

    public InvalidSiteUserLicenseCapacityException(IErrorCode error, String message, Integer userQuota, Integer creatorCapacity,
            Integer interactorCapacity, Integer viewerCapacity) {
        super(error, message);
        m_userQuota = userQuota;
        m_creatorCapacity = creatorCapacity;
        m_interactorCapacity = interactorCapacity;
        m_viewerCapacity = viewerCapacity;
    }

    public Integer getUserQuota() {
        return m_userQuota;
    }

    public Integer getCreatorCapacity() {
        return m_creatorCapacity;
    }

    public Integer getInteractorCapacity() {
        return m_interactorCapacity;
    }

    public Integer getViewerCapacity() {
        return m_viewerCapacity;
    }
}
