package com.elverel.domain.site.exceptions;

import com.elverel.domain.site.ISiteLimitedView;

import java.util.Optional;

/**
 * The request belongs on another pod: the client is sent to the given location, where the site
 * lives when it is known.
 */
public class RedirectToOtherPodException extends com.elverel.domain.exceptions.RedirectToOtherPodException {
    private final ISiteLimitedView m_site;

    public RedirectToOtherPodException(String location, ISiteLimitedView site) {
        super(location);
        m_site = site;
    }

    public Optional<ISiteLimitedView> getSite() {
        return Optional.ofNullable(m_site);
    }
}
