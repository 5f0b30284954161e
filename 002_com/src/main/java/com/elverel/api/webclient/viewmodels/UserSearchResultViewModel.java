/*
 * Abstract base that shows one user search result to the client. Most values are read live from
 * the wrapped result; only the image URL is stored here, and it can be replaced.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.user.IUserSearchResult;

import org.apache.commons.lang.StringUtils;

public abstract class UserSearchResultViewModel
{
    IUserSearchResult m_userSearchResult;
    String m_userImageUrl;
    
    public UserSearchResultViewModel(IUserSearchResult userSearchResult, String userImageUrl)
    {
        m_userSearchResult = userSearchResult;
        m_userImageUrl = userImageUrl;
    }

    public String getId()
    {
        return Integer.toString(m_userSearchResult.getId());
    }

    public String getDisplayName() 
    {
        // With no friendly name, falls back to the domain and user name joined by a backslash,
        // e.g. domain "corp" and user "ann" give "corp\ann".
        String displayName = m_userSearchResult.getFriendlyName();
        if (displayName == null)
            return m_userSearchResult.getDomainName() + "\\" + getUsername();

        return displayName;
    }

    public String getUsername() 
    {
        return m_userSearchResult.getSystemUserName();
    }

    public String getDomainName() 
    {
        return m_userSearchResult.getDomainName();
    }
    
    public String getUserImageUrl()
    {
        return m_userImageUrl;
    }
    
    public void setUserImageUrl(String userImageUrl)
    {
        m_userImageUrl = userImageUrl;
    }

    public boolean getHasEmail()
    {
        // StringUtils.isEmpty treats both null and "" as having no email.
        return !StringUtils.isEmpty(m_userSearchResult.getEmail());
    }
    
    public String getLuid()
    {
        return m_userSearchResult.getLuid();
    }
}
