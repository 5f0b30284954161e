/*
 * Jackson builds it from the JSON fields type and ids through the annotated constructor; the
 * getters hand back the stored values, the list by reference.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The ids of several items of one type.
 */
public class TypedIdsViewModel
{
    private final String m_type;
    private final List<String> m_ids;

    @JsonCreator
    public TypedIdsViewModel(@JsonProperty("type") String type, @JsonProperty("ids") List<String> ids)
    {
        m_type = type;
        m_ids = ids;
    }

    public String getType()
    {
        return m_type;
    }

    public List<String> getIds()
    {
        return m_ids;
    }
}
