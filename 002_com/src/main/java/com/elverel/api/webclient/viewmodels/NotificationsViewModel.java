package com.elverel.api.webclient.viewmodels;

/**
 * The URL of the content a notification is about; empty when there is none.
 */
public class NotificationsViewModel
{
    public final String contentUrl;

    public NotificationsViewModel(String contentUrl)
    {
        this.contentUrl = contentUrl;
    }
}
