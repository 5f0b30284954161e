/*
 * A DomainException that forwards its error code and message and stores two sets of three tier
 * figures: creator, explorer and viewer for the site, and the same three for the server. The
 * getters return each value exactly as the constructor received it, so a handler can report both
 * sides of the comparison.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * Carries the tier capacities asked for the site and those the server license allows.
 */
public class SiteQuotaExceedsServerLicenseCapacityException extends DomainException {
    /**
     * The site-side figures are boxed Integers, so any of them can be null when the thrower leaves
     * that tier unset.
     */
    private final Integer m_creatorCapacity;
    private final Integer m_explorerCapacity;
    private final Integer m_viewerCapacity;
    /**
     * The server-side figures are primitive ints, so they always hold a number, which is 0 when
     * nothing larger was passed.
     */
    private final int m_serverCreatorCapacity;
    private final int m_serverExplorerCapacity;
    private final int m_serverViewerCapacity;

    public SiteQuotaExceedsServerLicenseCapacityException(IErrorCode error, String message, Integer creatorCapacity,
            Integer explorerCapacity, Integer viewerCapacity, int serverCreatorCapacity, int serverExplorerCapacity,
            int serverViewerCapacity) {
        super(error, message);
        m_creatorCapacity = creatorCapacity;
        m_explorerCapacity = explorerCapacity;
        m_viewerCapacity = viewerCapacity;
        m_serverCreatorCapacity = serverCreatorCapacity;
        m_serverExplorerCapacity = serverExplorerCapacity;
        m_serverViewerCapacity = serverViewerCapacity;
    }

    public Integer getCreatorCapacity() {
        return m_creatorCapacity;
    }

    public Integer getExplorerCapacity() {
        return m_explorerCapacity;
    }

    public Integer getViewerCapacity() {
        return m_viewerCapacity;
    }

    public int getServerCreatorCapacity() {
        return m_serverCreatorCapacity;
    }

    public int getServerExplorerCapacity() {
        return m_serverExplorerCapacity;
    }

    public int getServerViewerCapacity() {
        return m_serverViewerCapacity;
    }
}
