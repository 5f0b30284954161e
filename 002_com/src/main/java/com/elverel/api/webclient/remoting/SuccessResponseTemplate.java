/*
 * Wraps a successful call's return value in an object with a single result field. Example: a
 * method returning 5 yields {"result":5}, and a void method, whose writer is null, yields
 * {"result":{}}.
 */
package com.elverel.api.webclient.remoting;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;

@JsonSerialize(using = SuccessResponseSerializer.class)
class SuccessResponseTemplate implements IRemoteCallResponse {
    final static String RESULT = "result";
    final Object m_result;
    final ObjectWriter m_objectWriter;

    public SuccessResponseTemplate(Object result, ObjectWriter objectWriter){
        m_result = result;
        m_objectWriter = objectWriter;
    }

    void toJson(JsonGenerator jsonGenerator) throws IOException {
        jsonGenerator.writeStartObject();
        jsonGenerator.writeFieldName(RESULT);
        if (m_objectWriter == null) {
            jsonGenerator.writeStartObject();
            jsonGenerator.writeEndObject();
        } else {
            // The per-method writer turns the value into a string that is inserted raw, so that
            // writer's settings apply rather than the generator's own codec.
            jsonGenerator.writeRawValue(m_objectWriter.writeValueAsString(m_result));
        }
        jsonGenerator.writeEndObject();
    }

    @Override
    public boolean hasError() {
        return false;
    }
}
