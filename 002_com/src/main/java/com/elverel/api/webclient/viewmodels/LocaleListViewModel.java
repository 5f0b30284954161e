/*
 * Wraps the offered locales so the client receives them under a locales field.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * The locales the server offers.
 */
public class LocaleListViewModel
{
    public final List<LocaleViewModel> locales;

    public LocaleListViewModel(List<LocaleViewModel> locales)
    {
        this.locales = locales;
    }
}
