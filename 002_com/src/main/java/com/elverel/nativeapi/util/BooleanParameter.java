/*
 * Reads a JsonNode as a Boolean through asBoolean, and its flag decides whether defaultValue
 * throws.
 */
package com.elverel.nativeapi.util;

import com.fasterxml.jackson.databind.JsonNode;

public class BooleanParameter extends Parameter<Boolean>
{
    public BooleanParameter(boolean errorOnDefault)
    {
        m_defaultIsError = errorOnDefault;
    }

    @Override
    public Boolean parsedValue(JsonNode n)
    {
        return n.asBoolean();
    }
}
