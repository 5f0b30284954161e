package com.elverel.api.webclient.viewmodels;

/**
 * How many refresh tokens there are.
 */
public class RefreshTokenCountViewModel
{
    public final long refreshTokenCount;

    public RefreshTokenCountViewModel(long refreshTokenCount)
    {
        this.refreshTokenCount = refreshTokenCount;
    }
}
