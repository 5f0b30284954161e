/*
 * Pairs a client id with the time a refresh token was last used, for display by the web client.
 */
package com.elverel.api.webclient.viewmodels.authentication;

import java.util.Date;

public class RefreshTokenInfoViewModel
{
    private final String m_clientId;
    private final Date m_lastUsedAt;

    public RefreshTokenInfoViewModel(String clientId, Date lastUsedAt)
    {
        this.m_clientId = clientId;
        // Stored by reference, so later changes to the Date show through the getter.
        this.m_lastUsedAt = lastUsedAt;
    }

    public String getClientId()
    {
        return this.m_clientId;
    }

    public Date getLastUsedAt()
    {
        return this.m_lastUsedAt;
    }
}
