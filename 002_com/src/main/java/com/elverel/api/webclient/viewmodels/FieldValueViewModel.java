package com.elverel.api.webclient.viewmodels;

/**
 * One value of a field and how many items have it.
 */
public class FieldValueViewModel
{
    public final String id;
    public final String name;
    public final Integer count;

    public FieldValueViewModel(String id, String name, Integer count)
    {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public FieldValueViewModel(int id, String name, Integer count)
    {
        this(String.valueOf(id), name, count);
    }
}
