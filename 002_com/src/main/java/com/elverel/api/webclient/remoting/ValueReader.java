/*
 * Converts one JSON payload node into an instance of a fixed class using the given ObjectMapper.
 */
package com.elverel.api.webclient.remoting;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.io.IOException;

class ValueReader implements IValueReader {
    private final Class<?> m_valueType;
    private final ObjectMapper m_objectMapper;

    ValueReader(Class<?> clazz, ObjectMapper objectMapper){
        m_valueType = clazz;
        m_objectMapper = objectMapper;
    }

    @Override
    public Object readValue(JsonNode node) {
        try {
            //returns an instance of m_valueType
            return m_objectMapper.readValue(node.traverse(), m_valueType);
        } catch (IOException e) {
            // Jackson mapping errors are IOExceptions, so a wrong shape, such as a string where an
            // object is expected, becomes a BadWebClientParameterException that carries the node's
            // text.
            throw new BadWebClientParameterException(
                    CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Cannot read value " + node.toString(),
                    e);
        }
    }
}
