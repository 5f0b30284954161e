package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The id of an item together with the type of item it names.
 */
public class TypedIdViewModel
{
    public final String type;
    public final String id;

    @JsonCreator
    public TypedIdViewModel(@JsonProperty("type") String type, @JsonProperty("id") String id)
    {
        this.type = type;
        this.id = id;
    }

    public String getType()
    {
        return type;
    }

    public String getId()
    {
        return id;
    }
}
