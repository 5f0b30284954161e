/*
 * Reads a JsonNode as a Long through asLong, and its flag decides whether defaultValue throws.
 */
package com.elverel.nativeapi.util;

import com.fasterxml.jackson.databind.JsonNode;

public class LongParameter extends Parameter<Long>
{
    public LongParameter(boolean errorOnDefault)
    {
        m_defaultIsError = errorOnDefault;
    }

    @Override
    public Long parsedValue(JsonNode n)
    {
        return n.asLong();
    }
}
