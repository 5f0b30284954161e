/*
 * Read-only site view backed by a multi-instance client site record, which PodAwarenessService
 * attaches to redirects for sites served by another instance.
 */
package com.elverel.domain.online.site;

import com.elverel.domain.site.ISiteLimitedView;
import com.elverel.multiinstance.data.client.ISite;
import com.elverel.multiinstance.data.client.SiteState;

public class SiteOnAnotherPod implements ISiteLimitedView {

    private final ISite m_midsSite;

    public SiteOnAnotherPod(ISite midsSite) {
        m_midsSite = midsSite;
    }

    @Override
    public String getName() {
        return m_midsSite.getName();
    }

    @Override
    public String getUrlNamespace() {
        // The namespace is the record's URI.
        return m_midsSite.getUri();
    }

    @Override
    public com.elverel.domain.site.ISite.Status getStatus() {
        SiteState state = m_midsSite.getState();
        // Only ACTIVE, SUSPENDED and MIGRATING map to a status, and DELETED or any other state
        // throws.
        switch (state) {
        case ACTIVE:
            return com.elverel.domain.site.ISite.Status.active;

        case SUSPENDED:
            return com.elverel.domain.site.ISite.Status.suspended;

        case MIGRATING:
            // XXX is this the equivalent?
            return com.elverel.domain.site.ISite.Status.locked;

        case DELETED:
            throw new UnsupportedOperationException("Not implemented");

        default:
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    @Override
    public String getLuid() {
        // The LUID is the string form of the server site ID.
        return m_midsSite.getServerSiteId().toString();
    }

}
