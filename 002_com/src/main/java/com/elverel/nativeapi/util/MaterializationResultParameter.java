/*
 * Binds a JsonNode to a MaterializationResultPresModel with Jackson's treeToValue.
 */
package com.elverel.nativeapi.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.nativeapi.presmodels.MaterializationResultPresModel;

/**
 * No constructor here sets m_defaultIsError, so defaultValue returns null.
 */
public class MaterializationResultParameter extends Parameter<MaterializationResultPresModel>
{
    @Override
    public MaterializationResultPresModel parsedValue(JsonNode n)
    {
        ObjectMapper mapper = new ObjectMapper();
        
        try
        {
            return mapper.treeToValue(n, MaterializationResultPresModel.class);
        }
        catch (JsonProcessingException e)
        {
            // A node that cannot bind to the model yields null instead of an exception, so callers
            // must handle null.
            return null;
        }
    }
}
