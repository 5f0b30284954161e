/*
 * A key and value pair that Jackson reads from the JSON properties key and value through the
 * annotated constructor; both are final, read through getters, and may be null.
 */
package com.elverel.api.webclient.viewmodels.recommendations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One parameter of a recommendations query.
 */
public class RecQueryParamViewModel
{
    private final String m_key;
    private final String m_value;

    @JsonCreator
    public RecQueryParamViewModel(@JsonProperty("key") String key, @JsonProperty("value") String value)
    {
        m_key = key;
        m_value = value;
    }

    public String getKey()
    {
        return m_key;
    }

    public String getValue()
    {
        return m_value;
    }
}
