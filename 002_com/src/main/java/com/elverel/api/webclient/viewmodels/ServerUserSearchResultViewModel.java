/*
 * Adapts one system-user search result for the web client by reading each field from the wrapped
 * result on demand. The user image URL is the only value not taken from the result, and a caller
 * can replace it after construction through setUserImageUrl. The last sign-in time is turned into
 * a string and left out of the output when it is missing.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.user.ISystemUserSearchResult;

import java.util.Date;

public class ServerUserSearchResultViewModel
{

    ISystemUserSearchResult m_userSearchResult;
    String m_userImageUrl;

    public ServerUserSearchResultViewModel(final ISystemUserSearchResult userSearchResult, final String userImageUrl)
    {
        m_userSearchResult = userSearchResult;
        m_userImageUrl = userImageUrl;
    }

    public String getId()
    {
        // The id is stringified here, so the search result must always carry a non-null id.
        return m_userSearchResult.getId().toString();
    }

    public String getDisplayName()
    {
        return m_userSearchResult.getFriendlyName();
    }

    public String getUsername()
    {
        return m_userSearchResult.getUserName();
    }

    public String getDomainName()
    {
        return m_userSearchResult.getDomainName();
    }

    public String getMaxSiteRole()
    {
        return m_userSearchResult.getMaxSiteRole();
    }

    public String getSubscriptionLicensingRole()
    {
        return m_userSearchResult.getSubscriptionLicensingRole();
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getLastSignIn()
    {
        Date lastLoginTime = m_userSearchResult.getLastLoginTime();
        if (lastLoginTime != null)
        {
            // The string form comes from the shared ISO8601 formatter in TimeFormats.
            return TimeFormats.ISO8601.formatDate(lastLoginTime);
        }

        // There is no recorded login, so the getter returns null and NON_NULL then omits the
        // property instead of sending null.
        return null;
    }

    public int getSiteCount()
    {
        return m_userSearchResult.getSiteCount();
    }

    public String getUserImageUrl()
    {
        return m_userImageUrl;
    }

    /**
     * Lets a caller fill in or correct the image URL after the view model is built.
     */
    public void setUserImageUrl(final String userImageUrl)
    {
        m_userImageUrl = userImageUrl;
    }
}
