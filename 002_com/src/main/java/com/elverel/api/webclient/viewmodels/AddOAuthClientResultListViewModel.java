/*
 * Carries the list of per-client OAuth add results exactly as passed in, without copying, for
 * output under the getter's name.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

public class AddOAuthClientResultListViewModel
{
    private final List<AddOAuthClientResultViewModel> m_addOauthClientsResult;

    public AddOAuthClientResultListViewModel(final List<AddOAuthClientResultViewModel> result)
    {
        m_addOauthClientsResult = result;
    }

    public List<AddOAuthClientResultViewModel> getAddOAuthClientsResult()
    {
        return m_addOauthClientsResult;
    }
}
