package com.elverel.api.webclient.viewmodels;

/**
 * A language the server offers, with its display name and the locale it goes with.
 */
public class LanguageViewModel
{
    public final String languageId;
    public final String displayName;
    public final String localeId;

    public LanguageViewModel(String languageId, String displayName, String localeId)
    {
        this.languageId = languageId;
        this.displayName = displayName;
        this.localeId = localeId;
    }
}
