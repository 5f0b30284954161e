/*
 * Fills the shared ContentVersionViewModel fields from an IResourceVersion for a published
 * connection, adding only the publisher name supplied by the caller.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.IResourceVersion;

public class PublishedConnectionVersionViewModel extends ContentVersionViewModel {

    public PublishedConnectionVersionViewModel(IResourceVersion version, String publisherName) {
        // The site id is passed as text, so site 3 becomes "3"; the remaining values come from the
        // version itself.
        super (
                Integer.toString(version.getSiteId()),
                version.getContentId(),
                version.getVersionNumber(),
                null,
                publisherName,
                version.getPublishedAt(),
                version.isContentDeleted(),
                version.isCurrentVersion(),
                ""
        );
    }

    /**
     * Exposes the inherited m_contentId under the published connection name.
     */
    public String getPublishedConnectionId() {
        return m_contentId;
    }

}
