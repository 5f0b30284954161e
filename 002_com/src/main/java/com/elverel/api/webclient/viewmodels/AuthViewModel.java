/*
 * Gives the client the server's authentication type as a string.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.user.auth.IAuthenticationType;

/**
 * The way users of the server authenticate.
 */
public class AuthViewModel
{
    public final String type;

    public AuthViewModel(IAuthenticationType authenticationType)
    {
        // A null type at either level yields null instead of throwing.
        this.type = authenticationType == null || authenticationType.getType() == null
            ? null : authenticationType.getType().name();
    }
}
