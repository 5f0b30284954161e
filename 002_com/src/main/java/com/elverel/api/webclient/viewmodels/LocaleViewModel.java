package com.elverel.api.webclient.viewmodels;

/**
 * A locale the server offers, with its name in the user's language.
 */
public class LocaleViewModel
{
    private final String m_displayName;
    private final String m_localeId;

    public LocaleViewModel(String displayName, String localeId)
    {
        m_displayName = displayName;
        m_localeId = localeId;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }

    public String getLocaleId()
    {
        return m_localeId;
    }
}
