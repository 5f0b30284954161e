package com.elverel.api.webclient.viewmodels;

/**
 * The id of an item a call created, sent as a string.
 */
public class CreateResultViewModel
{
    public final String id;

    public CreateResultViewModel(int id)
    {
        this.id = String.valueOf(id);
    }
}
