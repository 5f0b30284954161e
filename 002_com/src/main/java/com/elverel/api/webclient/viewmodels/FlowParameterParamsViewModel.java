/*
 * Immutable request body pairing a flow parameter id with the override value to run it with;
 * Jackson fills both through the annotated constructor.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FlowParameterParamsViewModel
{
    private final int m_id;
    private final String m_overrideValue;

    /**
     * Under Jackson's default settings a missing "id" arrives as 0 and a missing "overrideValue"
     * as null.
     */
    @JsonCreator
    public FlowParameterParamsViewModel( @JsonProperty("id") int id, @JsonProperty("overrideValue") String overrideValue )
    {
        m_id = id;
        m_overrideValue = overrideValue;
    }

    public int getId()
    {
        return m_id;
    }

    public String getOverrideValue()
    {
        return m_overrideValue;
    }
}
