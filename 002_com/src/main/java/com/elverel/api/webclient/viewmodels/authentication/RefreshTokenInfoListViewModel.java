/*
 * Wraps a list of refresh-token info view models; the getter returns the very list passed in, so
 * changes the caller makes to it show through.
 */
package com.elverel.api.webclient.viewmodels.authentication;

import java.util.List;

public class RefreshTokenInfoListViewModel
{
    private final List<RefreshTokenInfoViewModel> m_tokenInfos;

    public RefreshTokenInfoListViewModel(List<RefreshTokenInfoViewModel> tokenInfos)
    {
        this.m_tokenInfos = tokenInfos;
    }

    public List<RefreshTokenInfoViewModel> getTokenInfos()
    {
        return this.m_tokenInfos;
    }
}
