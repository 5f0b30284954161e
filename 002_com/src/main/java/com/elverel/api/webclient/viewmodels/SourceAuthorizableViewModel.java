/*
 * Three final strings set once by the constructor, with no checks, so any of them may be null.
 */
package com.elverel.api.webclient.viewmodels;

/**
 * The item whose permissions another item uses.
 */
public class SourceAuthorizableViewModel
{
    public final String id;
    public final String type;
    public final String name;

    public SourceAuthorizableViewModel(String id, String type, String name)
    {
        this.id = id;
        this.type = type;
        this.name = name;
    }
}
