/*
 * Copies a system user's id, name, friendly name and email into public fields for the client.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.user.ISystemUser;

/**
 * A user of the server.
 */
public class ServerUserViewModel
{
    public final String id;
    public final String name;
    public final String displayName;
    public final String email;

    public ServerUserViewModel(ISystemUser systemUser)
    {
        // The numeric id is sent as a string.
        this.id = String.valueOf(systemUser.getId());
        this.name = systemUser.getName();
        this.displayName = systemUser.getFriendlyName();
        this.email = systemUser.getEmail();
    }
}
