package com.elverel.api.webclient.viewmodels;

/**
 * An authentication mode a data connection allows, with its display name.
 */
public class AllowedAuthenticationModeViewModel {
    public String mode;
    public String modeFriendlyName;
}
