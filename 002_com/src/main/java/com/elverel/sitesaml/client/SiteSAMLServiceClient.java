/*
 * Builds one RestTemplate per client and shares it with subclasses through m_rest. URI templates
 * resolve against the base URL, and JSON is read and written with a lenient Jackson mapper.
 * Requests go out through three helpers: getOrNull for reads, exchange for any body sent as JSON,
 * and exchangeXml for an XML string. All three ask for a JSON answer.
 */
package com.elverel.sitesaml.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.sitesaml.webutils.client.RestTemplateFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * The HTTP side of the site SAML service clients: JSON requests to paths under the service's base
 * URL. A 404 on a read means "nothing stored" and reads as null; other error statuses are thrown
 * as HttpStatusCodeException.
 */
abstract class SiteSAMLServiceClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(SiteSAMLServiceClient.class);

    protected final RestTemplate m_rest;

    SiteSAMLServiceClient(String baseUrl, ClientHttpRequestFactory requestFactory) {
        m_rest = new RestTemplateFactory()
                .withLogging(LOGGER, null, null)
                .withRequestFactory(requestFactory)
                .build();
        DefaultUriBuilderFactory uriBuilderFactory = new DefaultUriBuilderFactory(baseUrl);
        // VALUES_ONLY encodes each URI variable's value in full and leaves the template as
        // written, so an email such as a+b@c in a query becomes a%2Bb%40c and cannot split the
        // query.
        uriBuilderFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.VALUES_ONLY);
        m_rest.setUriTemplateHandler(uriBuilderFactory);
        // Unknown JSON properties are skipped, and an enum name this code lacks reads as the
        // constant marked @JsonEnumDefaultValue, as ValidationMessage.Kind.INVALID is marked.
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true);
        // Converters are tried in list order, so putting this one first makes the lenient mapper
        // win over any default JSON converter.
        m_rest.getMessageConverters().add(0, new MappingJackson2HttpMessageConverter(mapper));
    }

    /**
     * GET, with a 404 read as null.
     */
    protected <T> T getOrNull(Class<T> type, String path, Object... uriVariables) {
        try {
            return m_rest.getForObject(path, type, uriVariables);
        } catch (HttpClientErrorException e) {
            // Only 404 is mapped to null; any other client error is rethrown unchanged.
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                return null;
            }
            throw e;
        }
    }

    protected <T> T exchange(HttpMethod method, String path, Object body, Class<T> type, Object... uriVariables) {
        return m_rest.exchange(path, method, json(body), type, uriVariables).getBody();
    }

    protected <T> T exchangeXml(HttpMethod method, String path, String xml, Class<T> type, Object... uriVariables) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_XML);
        // The Jackson converter handles JSON media types only, so writing the XML string is left
        // to another of the template's converters, which sends it as it stands.
        headers.setAccept(java.util.Collections.singletonList(MediaType.APPLICATION_JSON));
        return m_rest.exchange(path, method, new HttpEntity<>(xml, headers), type, uriVariables).getBody();
    }

    /**
     * Sets the JSON content type even when the body is null, as it is for deletes.
     */
    private static HttpEntity<Object> json(Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(java.util.Collections.singletonList(MediaType.APPLICATION_JSON));
        return new HttpEntity<>(body, headers);
    }
}
