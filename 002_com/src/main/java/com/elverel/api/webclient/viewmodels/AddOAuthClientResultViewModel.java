/*
 * Presents one OAuth client add result, turning its numeric id into a string with Integer.toString
 * and passing its error message through unchanged.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.oauthconnections.IAddOAuthClientResult;

public class AddOAuthClientResultViewModel
{
    final IAddOAuthClientResult m_addOauthClientResult;

    public AddOAuthClientResultViewModel( final IAddOAuthClientResult result )
    {
        m_addOauthClientResult = result;
    }

    public String getId()
    {
        return Integer.toString( m_addOauthClientResult.getId() );
    }

    public String getErrorMessage()
    {
        return m_addOauthClientResult.getErrorMessage();
    }
}
