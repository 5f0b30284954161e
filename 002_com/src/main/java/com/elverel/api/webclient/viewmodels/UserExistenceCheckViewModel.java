/*
 * Turns a user-name check result into fields the client reads, together with the name that was
 * checked.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.user.UserNameCheckResult;
import com.elverel.domain.user.UserNameCheckResult.Scope;

public class UserExistenceCheckViewModel
{
    final String m_username;
    final UserNameCheckResult m_checkResult;

    public UserExistenceCheckViewModel(String username, UserNameCheckResult checkResult)
    {
        m_username = username;
        m_checkResult = checkResult;
    }

    public String getUsername()
    {
        return m_username;
    }

    public String getDisplayName()
    {
        return m_checkResult.getDisplayName();
    }

    /**
     * SITE scope also counts as existing on the server, so this is true for SERVER or SITE and
     * false for any other scope.
     */
    public boolean isExistsOnServer()
    {
        return m_checkResult.getScope() == Scope.SERVER
                || m_checkResult.getScope() == Scope.SITE;
    }

    /**
     * Returns true for SITE scope and null otherwise; it never returns false.
     */
    public Boolean isExistsOnSite()
    {
        return (m_checkResult.getScope() == Scope.SITE) ? true : null;
    }

    public String getUserAuthSetting()
    {
        // Throws if the check result carries no auth setting, because toString is called on it
        // directly.
        return m_checkResult.getUserAuthSetting().toString();
    }
}
