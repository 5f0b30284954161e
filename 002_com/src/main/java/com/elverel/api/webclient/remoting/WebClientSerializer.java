package com.elverel.api.webclient.remoting;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Used for serializing into JSON and vice versa
 */
public class WebClientSerializer {

   /**
    * One mapper serves every call on this instance. All of its configuration happens in the
    * constructor, before any reading or writing, because Jackson does not guarantee that changes
    * made after first use take effect.
    */
   private final ObjectMapper m_objectMapper = new ObjectMapper();

   public WebClientSerializer(boolean includeErrorMessage) {
      // Null properties are left out of the output, so clients see a missing key rather than an
      // explicit null.
      m_objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
      // Enums are read by matching their toString() value, not name(). Changing an enum's
      // toString() changes which JSON values it accepts.
      m_objectMapper.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);
      // The module is needed for java.time types. With timestamps disabled below, those types are
      // written as ISO-8601 strings rather than numbers.
      m_objectMapper.registerModule(new JavaTimeModule());
      m_objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

      SimpleFilterProvider filterProvider = new SimpleFilterProvider();
      // A type whose filter id has no registered filter is written unfiltered instead of failing.
      // This is required when includeErrorMessage is true, because "ErrorInfoFilter" is then never
      // registered.
      filterProvider.setFailOnUnknownId(false);
      // Only types that name "ErrorInfoFilter" lose their "message" property. Other types keep
      // their "message" fields.
      if (!includeErrorMessage) {
         // Strip the "message" property from objects using the ErrorInfoFilter
         filterProvider.addFilter("ErrorInfoFilter",
               SimpleBeanPropertyFilter.serializeAllExcept("message"));
      }
      // The includeErrorMessage choice is fixed here for the lifetime of this instance.
      m_objectMapper.setFilterProvider(filterProvider);
   }

   /**
    * Writes the IRemoteCallResponse object as a JSON string
    */
   public String writeResponseIntoString(IRemoteCallResponse response) throws IOException {
      return m_objectMapper.writeValueAsString(response);
   }

   /**
    * Returns a string representing the JSON object for a successful remote call
    * response
    *
    * @param result The data in the response
    * @return a serialized JSON representation of the result
    * @throws IOException in case of any serialization errors
    */
   public String createWebClientResponse(Object result) throws IOException {
      // The result is written with a writer bound to its runtime class
      ObjectWriter writer = m_objectMapper.writerFor(result.getClass());
      // A null result has already failed with NullPointerException in getClass() above, so nothing
      // is written for it.
      IRemoteCallResponse response = new SuccessResponseTemplate(result, writer);
      return m_objectMapper.writeValueAsString(response);
   }

   /**
    * Returns a string representing the JSON object for a unsuccessful remote call
    * response
    *
    * @param serverErrorCode The typical server errorcode for a remote call
    * @param errorMessage The error message associated with the error
    * @return a serialized JSON representation of the error response
    * @throws IOException in case of any serialization errors
    */
   public String createWebClientErrorResponse(int serverErrorCode, String errorMessage) throws IOException {
      ErrorResponseTemplate errorResponse = new ErrorResponseTemplate(serverErrorCode, errorMessage);
      return m_objectMapper.writeValueAsString(errorResponse);
   }

   /**
    * Same as the two-argument overload, but the metadata map is also carried in the error
    * response.
    */
   public String createWebClientErrorResponse(int serverErrorCode, String errorMessage,
         Map<String, String> metadataMap) throws IOException {
      ErrorResponseTemplate errorRespone = new ErrorResponseTemplate(serverErrorCode, errorMessage, metadataMap);
      return m_objectMapper.writeValueAsString(errorRespone);
   }

   /**
    * Serialize the given result object into a string
    *
    * @param resultObject The object to serialize
    * @return the string representing the JSON of the result
    * @throws IOException in case of any serialization errors
    */
   public String serializeResultObject(Object resultObject) throws IOException {
      return m_objectMapper.writeValueAsString(resultObject);
   }

   /**
    * Parse an inputstream into a JSON object Tree
    *
    * @param inputStream Inputstream containing the JSON text
    * @return a JsonNode representing the tree structure of the JSON
    * @throws IOException on JSON serialization/deserialization exceptions
    */
   public JsonNode readTree(InputStream inputStream) throws IOException {
      return m_objectMapper.readTree(inputStream);
   }

   /**
    * @deprecated
    * @return The object mapper used for serializing objects
    */
   @Deprecated
   ObjectMapper getObjectMapperThatIsOnlyExposedForLegacyReasonsDontThinkAboutModifyingIt() {
      // This returns the live shared mapper, not a copy. Any change to it alters all output of
      // this serializer.
      return m_objectMapper;
   }

   ObjectWriter writerFor(Class<?> clazz) {
      // The writer shares this mapper's configuration, including the inclusion rule and the filter
      // provider.
      return m_objectMapper.writerFor(clazz);
   }
}
