package com.elverel.api.webclient.viewmodels;

/**
 * Where the client goes after signing out; null when it stays.
 */
public class LogoutViewModel
{
    public final String redirectUrl;

    public LogoutViewModel(String redirectUrl)
    {
        this.redirectUrl = redirectUrl;
    }
}
