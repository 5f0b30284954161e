/*
 * Reads a JsonNode as its text through asText, and its flag decides whether defaultValue throws.
 */
package com.elverel.nativeapi.util;

import com.fasterxml.jackson.databind.JsonNode;

public class StringParameter extends Parameter<String>
{
    public StringParameter(boolean errorOnDefault)
    {
        m_defaultIsError = errorOnDefault;
    }

    @Override
    public String parsedValue(JsonNode n)
    {
        return n.asText();
    }
}
