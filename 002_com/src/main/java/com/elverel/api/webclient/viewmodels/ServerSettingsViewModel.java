/*
 * Wraps the server settings information under a single settings field for the client.
 */
package com.elverel.api.webclient.viewmodels;

/**
 * The server settings.
 */
public class ServerSettingsViewModel
{
    public final ServerSettingsInfoViewModel settings;

    public ServerSettingsViewModel(ServerSettingsInfoViewModel settings)
    {
        this.settings = settings;
    }
}
