/*
 * Writes a SessionSiteViewModel as a flat JSON object. It walks every Properties enum constant in
 * declaration order, asks the model for that property's value and writes it under the constant's
 * toString name.
 */
package com.elverel.api.webclient.viewmodels.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.elverel.api.webclient.viewmodels.SessionSiteViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SessionSiteViewModelSerializer extends StdSerializer<SessionSiteViewModel> {

    /**
     * Passes a null handled type up to StdSerializer.
     */
    public SessionSiteViewModelSerializer() {
        this(null);
    }

    public SessionSiteViewModelSerializer(Class<SessionSiteViewModel> t) {
        super(t);
    }

    @Override
    public void serialize(
            SessionSiteViewModel value,
            JsonGenerator jgen,
            SerializerProvider provider) throws IOException, JsonProcessingException {

        List<SessionSiteViewModel.Properties> properties = new ArrayList<>(
                Arrays.asList(SessionSiteViewModel.Properties.values())
        );
        jgen.writeStartObject();

        for (SessionSiteViewModel.Properties prop : properties) {
            Object obj = value.getProperty(prop);
            // Null values are left out rather than written as JSON null, so a property with no
            // value has no key in the output.
            if (obj == null) continue;

            jgen.writeObjectField(prop.toString(), obj);
        }

        jgen.writeEndObject();

    }
}
