/*
 * Turns one recently used resource into text for the client. The resource id becomes a string, the
 * last use date becomes ISO 8601 text, and the type is mapped through
 * WebClientAppUtils.getContentTypeString.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.impl.WebClientAppUtils;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.IRecentlyUsedResource;

public class RecentlyUsedResourceViewModel {

    // ***********************************
    // member data
    // ***********************************
    private final IRecentlyUsedResource m_recentlyUsedResource;

    // ***********************************
    // constructor
    // ***********************************
    public RecentlyUsedResourceViewModel(final IRecentlyUsedResource recentlyUsedResource) {
        m_recentlyUsedResource = recentlyUsedResource;
    }

    public String getObjectId() {
        return Integer.toString(m_recentlyUsedResource.getResourceId());
    }

    public String getLastAccessedAt() {
        return TimeFormats.ISO8601.formatDate(m_recentlyUsedResource.getLastUsedDate());
    }

    /**
     * The lookup input is the type's toString value, so any change to that text changes what this
     * method returns.
     */
    public String getObjectType() {
        return WebClientAppUtils.getContentTypeString(m_recentlyUsedResource.getType().toString());
    }

}
