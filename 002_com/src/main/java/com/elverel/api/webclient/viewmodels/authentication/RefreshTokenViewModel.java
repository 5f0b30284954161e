/*
 * Carries a single refresh-token string to the web client through one getter, with no checks on
 * its value.
 */
package com.elverel.api.webclient.viewmodels.authentication;

public class RefreshTokenViewModel
{
    private final String m_refreshToken;

    public RefreshTokenViewModel(String refreshToken)
    {
        this.m_refreshToken = refreshToken;
    }

    public String getRefreshToken()
    {
        return this.m_refreshToken;
    }
}
