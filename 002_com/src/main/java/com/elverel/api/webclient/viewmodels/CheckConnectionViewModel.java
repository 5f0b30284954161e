package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * Whether a data connection could connect, and the errors when it could not.
 */
public class CheckConnectionViewModel
{
    public final boolean success;
    public final List<String> errors;

    public CheckConnectionViewModel(boolean success, List<String> errors)
    {
        this.success = success;
        this.errors = errors;
    }
}
