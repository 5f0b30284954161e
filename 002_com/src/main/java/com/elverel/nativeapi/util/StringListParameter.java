/*
 * Reads a JSON array into a list holding each element's text, in order.
 */
package com.elverel.nativeapi.util;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public class StringListParameter extends Parameter<List<String>>
{
    public StringListParameter(boolean errorOnDefault)
    {
        m_defaultIsError = errorOnDefault;
    }

    @Override
    public List<String> parsedValue(JsonNode n)
    {
        // A non-array node yields null, while an empty array yields an empty list.
        if (!n.isArray()) return null;

        ArrayList<String> retval = new ArrayList<String>();
        for (int i = 0; i < n.size(); i++)
        {
            // asText converts scalars to text, for example the number 5 becomes "5".
            retval.add(n.get(i).asText());
        }

        return retval;
    }
}
