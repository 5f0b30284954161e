package com.elverel.nativeapi.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * A generic json parameter object - to get a Java object of type T from a given JsonNode
 *
 * @param <T> the presentation model type to parse into
 */
public class GenericPresModelParameter<T extends IPresentationModel> extends Parameter<T> {

    private Class<T> m_clazz;

    public GenericPresModelParameter(Class<T> clazz) { m_clazz = clazz; }

    /**
     * A node that does not map onto m_clazz yields null instead of an exception. A new
     * ObjectMapper is built on every call.
     */
    @Override
    public T parsedValue(JsonNode n) {
        ObjectMapper mapper = new ObjectMapper();

        try {
            return mapper.treeToValue(n, m_clazz);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
