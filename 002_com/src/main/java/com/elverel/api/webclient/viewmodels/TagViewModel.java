/*
 * Wraps one tag name in a final field set at construction.
 */
package com.elverel.api.webclient.viewmodels;

/**
 * A tag.
 */
public class TagViewModel
{
    public final String name;

    public TagViewModel(String name)
    {
        this.name = name;
    }
}
