/*
 * Reads a JSON object into a HashMap from each field name to the text of its value.
 */
package com.elverel.nativeapi.util;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringMapParameter extends Parameter<HashMap<String, String>>
{
    public StringMapParameter(boolean errorOnDefault)
    {
        m_defaultIsError = errorOnDefault;
    }

    @Override
    public HashMap<String, String> parsedValue(JsonNode n)
    {
        // A node that is not an object, such as an array, yields null instead of a map.
        if (!n.isObject()) return null;

        HashMap<String, String> retval = new HashMap<String, String>();
        
        Iterator<Map.Entry<String, JsonNode>> iter = n.fields();
        while (iter.hasNext())
        {
            Map.Entry<String, JsonNode> item = iter.next();
            // Values pass through asText, so 3 is stored as "3". The HashMap does not keep the
            // node's field order.
            retval.put(item.getKey(), item.getValue().asText());
        }
        
        return retval;
    }
}
