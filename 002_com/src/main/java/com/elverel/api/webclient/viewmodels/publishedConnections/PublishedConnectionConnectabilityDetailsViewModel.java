package com.elverel.api.webclient.viewmodels.publishedConnections;

/**
 * View model for extract of the connectability to data source details.
 */
public class PublishedConnectionConnectabilityDetailsViewModel {

    /**
     * Package-private rather than private, so classes in this package can read it directly. It is
     * still assigned only in the constructor.
     */
    final boolean m_hasConnectPermission;

    /**
     * Initializes a new instance of PublishedConnectionConnectabilityDetailsViewModel.
     */
    public PublishedConnectionConnectabilityDetailsViewModel(final boolean hasConnectPermission) {
        m_hasConnectPermission = hasConnectPermission;
    }

    /**
     * The get prefix gives the JavaBeans property hasConnectPermission.
     */
    public boolean getHasConnectPermission() {
        return m_hasConnectPermission;
    }
}
