/*
 * Lets Jackson serialize a SuccessResponseTemplate by delegating to the template's own toJson,
 * which writes the whole result envelope.
 */
package com.elverel.api.webclient.remoting;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class SuccessResponseSerializer extends JsonSerializer<SuccessResponseTemplate> {

    @Override
    public void serialize(SuccessResponseTemplate methodCallResult, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
        methodCallResult.toJson(jsonGenerator);
    }
}
