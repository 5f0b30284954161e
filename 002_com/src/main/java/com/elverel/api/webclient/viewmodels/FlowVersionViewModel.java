/*
 * Adapts a resource version to the shared content-version view model. It converts the site id to a
 * string and passes null as the fourth base-class argument.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.IResourceVersion;

/**
 * Object for storing information about a flow version.
 */
public class FlowVersionViewModel extends ContentVersionViewModel
{
    /**
     * The publisher name and download URL come from the caller, not from the version object.
     */
    public FlowVersionViewModel( IResourceVersion version, String publisherName, String downloadUrl )
    {
        super(Integer.toString(version.getSiteId()),
              version.getContentId(),
              version.getVersionNumber(),
              null,
              publisherName,
              version.getPublishedAt(),
              version.isContentDeleted(),
              version.isCurrentVersion(),
              downloadUrl);
    }

    /**
     * Flow versions report the inherited content id under the name flowId.
     */
    public String getFlowId()
    {
        return m_contentId;
    }
}
