/*
 * Jackson serializer that writes an Eclipse Collections IntArrayList as a plain JSON array of
 * integers.
 */
package com.elverel.recommendations.ml.representation;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.eclipse.collections.impl.list.mutable.primitive.IntArrayList;

final class IntArrayListSerializer extends StdSerializer<IntArrayList> {

    private IntArrayListSerializer() {
        this(null);
    }

    private IntArrayListSerializer(Class<IntArrayList> t) {
        super(t);
    }

    @Override
    public void serialize(IntArrayList value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        // toArray produces an int array of length size, and writeArray emits all of its elements
        // as one JSON array.
        jgen.writeArray(value.toArray(), 0, value.size());
    }
}
