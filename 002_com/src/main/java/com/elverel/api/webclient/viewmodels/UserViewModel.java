/*
 * Flat user description for the client, filled from a domain user, from a builder, or from a
 * display name alone. Fields that are not supplied stay null or false.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.viewmodels.commenting.UserViewModelBuilder;
import com.elverel.domain.user.IUser;

public class UserViewModel
{
    String m_id;
    String m_displayName;
    String m_userName;
    String m_domainName;
    boolean m_hasServerDisplay;
    boolean m_isReadOnly;
    String m_userImageUrl;
    

    public UserViewModel(IUser user)
    {
        // Delegates with no image URL.
        this(user, null);
    }

    /**
     * Sets only the display name; id, names and flags stay null or false.
     */
    public UserViewModel(String displayName)
    {
        m_displayName = displayName;
    }

    public UserViewModel(IUser user, String userImageUrl)
    {
        // A null user gives a model with only the image URL set, instead of failing.
        if (user != null)
        {
            m_id = String.valueOf(user.getId());
            // Expects the system user and its domain to be present; if either is null, this
            // throws.
            m_displayName = user.getSystemUser().getFriendlyName();
            m_userName = user.getSystemUser().getName();
            m_domainName = user.getSystemUser().getDomain().getName();
            // The server-display flag copies the user's system-admin status.
            m_hasServerDisplay = user.isSystemAdmin();
            m_isReadOnly = user.isReadOnly();
        }
        m_userImageUrl = userImageUrl;
    }

    public UserViewModel(UserViewModelBuilder builder)
    {
        m_id = builder.getId();
        m_displayName = builder.getDisplayName();
        m_userName = builder.getUserName();
        m_domainName = builder.getDomainName();
        m_hasServerDisplay = builder.hasServerDisplay();
        m_isReadOnly = builder.isReadOnly();
        m_userImageUrl = builder.getUserImageUrl();
    }

    public String getId()
    {
        return m_id;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }
    
    public String getUsername()
    {
        return m_userName;
    }
    
    public String getDomainName()
    {
        return m_domainName;
    }
    
    public boolean getHasServerDisplay()
    {
        return m_hasServerDisplay;
    }
    
    public boolean isReadOnly()
    {
        return m_isReadOnly;
    }

    public String getUserImageUrl() 
    {
        return m_userImageUrl;
    }
}
