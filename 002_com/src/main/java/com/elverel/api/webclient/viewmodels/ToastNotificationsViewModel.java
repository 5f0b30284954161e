/*
 * Holds a toast notification's message, button text and button URL. The fields are assigned only
 * in the constructor and have no setters, so they keep the values given.
 */
package com.elverel.api.webclient.viewmodels;

public class ToastNotificationsViewModel
{
    private String m_buttonUrl;
    private String m_buttonText;
    private String m_message;

    public ToastNotificationsViewModel(final String buttonUrl, final String buttonText, final String message)
    {
        m_buttonUrl = buttonUrl;
        m_buttonText = buttonText;
        m_message = message;
    }

    public String getButtonUrl()
    {
        return m_buttonUrl;
    }

    public String getButtonText()
    {
        return m_buttonText;
    }

    public String getMessage()
    {
        return m_message;
    }
}
