package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.IResourceVersion;

/** View model that represents a datasource version. */
public class DatasourceVersionViewModel extends ContentVersionViewModel {

    /**
     * Creates a DatasourceVersionViewModel
     * @param resourceVersion the resource version to represent.
     * @param contentPublisherName the name of the content publisher for this resource version.
     * @param contentUrl the URL that is used to download the resource version.
     */
    public DatasourceVersionViewModel(IResourceVersion resourceVersion, String contentPublisherName, String contentUrl) {
        // The site id is converted to a string here. The content id is passed through unchanged,
        // and the fourth base argument is always null.
        super(Integer.toString(resourceVersion.getSiteId()), resourceVersion.getContentId(), resourceVersion.getVersionNumber(),
                null, contentPublisherName, resourceVersion.getPublishedAt(), resourceVersion.isContentDeleted(),
                resourceVersion.isCurrentVersion(), contentUrl);
    }

    public String getDatasourceId() {
        // Returns the content id of the resource version given at construction.
        return m_contentId;
    }
}
