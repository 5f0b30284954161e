/*
 * Converts REST API payloads between Java objects and JSON for Spring MVC: only TsRequest is read
 * from a request body and only IRestApiResponse wrappers are written. One ObjectMapper, built in
 * the constructor and shared by every call, reads the decoded body into the target class and
 * writes the TsResponse taken out of the wrapper. Media types must be one of the two JSON types
 * given to the superclass.
 */
package com.elverel.api.rest.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;

import java.io.IOException;
import java.io.StringReader;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.stereotype.Component;

@Component
public class RestApiJsonMessageConverter extends AbstractHttpMessageConverter<Object> {
    /**
     * Configured once in the constructor and reused for every read and write; nothing changes it
     * afterwards.
     */
    private final ObjectMapper m_jsonMapper;

    public RestApiJsonMessageConverter() throws Exception {
        super(MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON_UTF8);
        m_jsonMapper = new ObjectMapper();
        TypeFactory typeFactory = TypeFactory.defaultInstance();
        // Replacing the default introspector means the JAXB annotations on the view models, not
        // Jackson's own annotations, decide property names here, so the same JAXB-annotated
        // classes serve both converters.
        AnnotationIntrospector introspector = new JaxbAnnotationIntrospector(typeFactory);
        m_jsonMapper.setAnnotationIntrospector(introspector);
        // Null properties are left out of the output rather than written as null.
        m_jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        return (clazz == TsRequest.class || IRestApiResponse.class.isAssignableFrom(clazz));
    }

    // This is used by Spring to determine if it should call to use this converter.
    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        // contains() compares by equality, so the request media type must match one of the two
        // registered types exactly, parameters included; a null media type gives false.
        return (clazz == TsRequest.class) && getSupportedMediaTypes().contains(mediaType);
    }

    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return (IRestApiResponse.class.isAssignableFrom(clazz) && getSupportedMediaTypes().contains(mediaType));
    }

    @Override
    protected Object readInternal(Class<?> clazz, HttpInputMessage inputMessage) {
        try {
            StringReader jsonRequestBody = RestApiUtils.getDecodedRequestBody(inputMessage);
            // Any read or decoding failure is rethrown as HttpMessageConversionException with the
            // cause kept.
            return clazz.cast(m_jsonMapper.readValue(jsonRequestBody, clazz));
        } catch (IOException | HttpMessageNotReadableException e) {
            throw new HttpMessageConversionException("Deserialization problem: " + e.getMessage(), e);
        }
    }

    @Override
    protected void writeInternal(Object o, HttpOutputMessage outputMessage) {
        try {
            // The cast relies on canWrite having admitted only IRestApiResponse types; only the
            // inner TsResponse is serialized, so other wrapper data such as the API version plays
            // no part in JSON output.
            IRestApiResponse wrappedResponse = (IRestApiResponse)o;
            TsResponse response = wrappedResponse.getResponse();
            m_jsonMapper.writeValue(outputMessage.getBody(), response);
        } catch (IOException | HttpMessageNotWritableException e) {
            throw new HttpMessageConversionException("Serialization problem: " + e.getMessage(), e);
        }
    }
}
