package com.elverel.domain.user.exceptions;

import com.elverel.domain.site.ISiteLimitedView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A sign-in could not choose a site by itself: the user belongs to several (or none here), and the
 * client has to pick one of the accessible sites.
 */
public class AmbiguousSiteException extends Exception {
    private final List<ISiteLimitedView> m_accessibleSites;

    public AmbiguousSiteException(Throwable cause, Collection<? extends ISiteLimitedView> accessibleSites) {
        super(cause);
        m_accessibleSites = new ArrayList<>(accessibleSites);
    }

    public AmbiguousSiteException(String message, Collection<? extends ISiteLimitedView> accessibleSites) {
        super(message);
        m_accessibleSites = new ArrayList<>(accessibleSites);
    }

    /**
     * The sites the user may choose from (a copy taken at construction).
     */
    public List<ISiteLimitedView> getAccessibleSites() {
        return m_accessibleSites;
    }
}
