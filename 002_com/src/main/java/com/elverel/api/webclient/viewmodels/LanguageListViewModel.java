/*
 * Wraps the offered languages so the client receives them under a languages field.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * The languages the server offers.
 */
public class LanguageListViewModel
{
    public final List<LanguageViewModel> languages;

    public LanguageListViewModel(List<LanguageViewModel> languages)
    {
        this.languages = languages;
    }
}
