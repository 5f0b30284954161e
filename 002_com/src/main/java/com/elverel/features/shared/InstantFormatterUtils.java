/*
 * Provides a Jackson serializer and deserializer pair that carries Instant values as ISO-8601
 * text. Output comes from Instant.toString and input goes through Instant.parse, so written values
 * read back unchanged.
 */
package com.elverel.features.shared;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.google.common.base.Strings;

import java.io.IOException;
import java.time.Instant;

public class InstantFormatterUtils {
	public static class InstantSerializer extends JsonSerializer<Instant>
	{

		@Override
		public void serialize(Instant in, JsonGenerator gen, SerializerProvider serializers) 
		        throws IOException, JsonProcessingException 
		{
			
			if (in == null) {
				// A null Instant becomes a JSON null, not an empty string.
				gen.writeNull();
			} else {
				// The text is the UTC form ending in Z, which the deserializer below accepts.
				String value = in.toString();
				gen.writeString(value);
			}
		}
	}
	
	public static class InstantDeserializer extends JsonDeserializer<Instant> {

		@Override
		public Instant deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
			String in = p.getText();
			// Both null and empty text read back as null. Any other text that is not ISO-8601
			// makes Instant.parse throw.
			if (Strings.isNullOrEmpty(in)) return null;
			return Instant.parse(in);
		}
		
	}

}
