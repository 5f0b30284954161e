package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * A list of item ids.
 */
public class IdsViewModel
{
    public final List<String> ids;

    public IdsViewModel(List<String> ids)
    {
        this.ids = ids;
    }
}
