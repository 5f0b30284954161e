/*
 * Implements the account-service client on a Spring RestTemplate that adds basic-auth headers and
 * never treats an HTTP status as an error. Each public method builds its URL and hands it to call.
 * call serializes the body with Jackson, exchanges strings, splits the JSON answer into record and
 * errors, and maps the result through a per-method factory into the typed response. Only getSite
 * reads and fills the optional Guava cache, which is keyed by the full request URL.
 */
package com.vallalor.zeus.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.vallalor.zeus.Zeus;
import com.vallalor.zeus.domain.ZeusError;
import com.vallalor.zeus.domain.site.Site;
import com.vallalor.zeus.message.site.GetSiteRequest;
import com.vallalor.zeus.message.site.GetSiteResponse;
import com.vallalor.zeus.message.user.notification.CreateUserNotificationRequest;
import com.vallalor.zeus.message.user.notification.CreateUserNotificationResponse;
import com.vallalor.zeus.message.user.notification.DeleteUserNotificationRequest;
import com.vallalor.zeus.message.user.notification.DeleteUserNotificationResponse;
import com.vallalor.zeus.message.user.notification.UpdateUserNotificationRequest;
import com.vallalor.zeus.message.user.notification.UpdateUserNotificationResponse;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.support.BasicAuthenticationInterceptor;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The account service over HTTP and JSON:
 * <ul>
 * <li>{@code GET  <endpoint>/sites/<siteLuid>?serverInstanceId=<id>}</li>
 * <li>{@code POST|PUT|DELETE <endpoint>/users/notifications} with the request as JSON body</li>
 * </ul>
 * Every answer is a JSON object {@code {"record": ..., "errors": [{"code", "message"}]}}; answers
 * with an error status are read the same way, so their errors reach the caller.
 */
class RestZeus implements Zeus {
    /**
     * Shared by the create, update and delete notifications, which differ only in HTTP method and
     * response type.
     */
    private static final String USER_NOTIFICATIONS_PATH = "/users/notifications";

    private final String m_endpoint;
    private final RestTemplate m_restTemplate;
    /**
     * Unknown properties are ignored so that extra fields in an answer's record do not make
     * parsing fail.
     */
    private final ObjectMapper m_mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Null when caching is off. Keys are the expanded, encoded site URLs, so the same site asked
     * for by two server instances is cached twice.
     */
    private final Cache<String, GetSiteResponse> m_siteCache;

    RestZeus(String endpoint, String user, String password, Duration cacheTime) {
        m_endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        m_restTemplate = new RestTemplate();
        m_restTemplate.getInterceptors().add(new BasicAuthenticationInterceptor(user, password));
        // Reporting no status as an error stops RestTemplate from throwing on 4xx and 5xx answers,
        // so call can read their error bodies; failures to reach the service still throw.
        m_restTemplate.setErrorHandler(new ResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) {
                return false;
            }

            @Override
            public void handleError(ClientHttpResponse response) {
            }
        });
        // A zero duration, as ZeusBuilder.noCaching sets, disables caching. Otherwise entries
        // expire that long after they are written, five minutes by default.
        m_siteCache = cacheTime.isZero() ? null
                : CacheBuilder.newBuilder().expireAfterWrite(cacheTime.toMillis(), TimeUnit.MILLISECONDS).build();
    }

    @Override
    public GetSiteResponse getSite(GetSiteRequest request) {
        // The site luid is expanded into the path template and both values are encoded, so
        // reserved characters in them are percent-encoded rather than read as URL syntax.
        final String url = UriComponentsBuilder.fromHttpUrl(m_endpoint).path("/sites/{siteLuid}")
                .queryParam("serverInstanceId", request.getServerInstanceId())
                .buildAndExpand(request.getSiteLuid()).encode().toUriString();
        if (m_siteCache != null) {
            final GetSiteResponse cached = m_siteCache.getIfPresent(url);
            // A hit skips the HTTP call and returns the very response object stored earlier.
            if (cached != null) {
                return cached;
            }
        }
        final GetSiteResponse response = call(url, HttpMethod.GET, null, Site.class,
                answer -> new GetSiteResponse(answer.m_status, answer.m_record, answer.m_errors));
        // Only clean successes are cached: a 404, or a 200 that carries errors, is fetched again
        // on the next call.
        if (m_siteCache != null && response.getHttpStatus() == HttpStatus.OK && response.getErrors().isEmpty()) {
            m_siteCache.put(url, response);
        }
        return response;
    }

    @Override
    public CreateUserNotificationResponse createUserNotification(CreateUserNotificationRequest request) {
        // The record is read as a Boolean, and UserNotificationResponse.isResult treats a missing
        // record as false.
        return call(m_endpoint + USER_NOTIFICATIONS_PATH, HttpMethod.POST, request, Boolean.class,
                answer -> new CreateUserNotificationResponse(answer.m_status, answer.m_record, answer.m_errors));
    }

    @Override
    public UpdateUserNotificationResponse updateUserNotification(UpdateUserNotificationRequest request) {
        return call(m_endpoint + USER_NOTIFICATIONS_PATH, HttpMethod.PUT, request, Boolean.class,
                answer -> new UpdateUserNotificationResponse(answer.m_status, answer.m_record, answer.m_errors));
    }

    @Override
    public DeleteUserNotificationResponse deleteUserNotification(DeleteUserNotificationRequest request) {
        return call(m_endpoint + USER_NOTIFICATIONS_PATH, HttpMethod.DELETE, request, Boolean.class,
                answer -> new DeleteUserNotificationResponse(answer.m_status, answer.m_record, answer.m_errors));
    }

    /**
     * Carries what call parsed to the per-method factory, which picks the concrete response type.
     */
    private static final class Answer<T> {
        private final HttpStatus m_status;
        private final T m_record;
        private final List<ZeusError> m_errors;

        private Answer(HttpStatus status, T record, List<ZeusError> errors) {
            m_status = status;
            m_record = record;
            m_errors = errors;
        }
    }

    /**
     * Sends one request and parses the answer. It throws RestClientException when the body cannot
     * be serialized or the answer cannot be read, and lets RestTemplate's own exceptions through.
     */
    private <T, R> R call(String url, HttpMethod method, Object body, Class<T> recordType, Function<Answer<T>, R> toResponse) {
        final HttpHeaders headers = new HttpHeaders();
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        final HttpEntity<String> entity;
        try {
            // Without a body, as in getSite, no Content-Type is set and the entity carries headers
            // only.
            if (body != null) {
                headers.setContentType(MediaType.APPLICATION_JSON);
                entity = new HttpEntity<>(m_mapper.writeValueAsString(body), headers);
            } else {
                entity = new HttpEntity<>(headers);
            }
        } catch (IOException e) {
            throw new RestClientException("Cannot write the request to the account service", e);
        }
        // The answer is read as a raw string so that it is parsed the same way whatever the
        // status.
        final ResponseEntity<String> response = m_restTemplate.exchange(url, method, entity, String.class);
        final HttpStatus status = response.getStatusCode();
        T record = null;
        // The errors stay empty and the record stays null when the body is missing or blank or
        // lacks those keys, for example an empty 204 answer.
        List<ZeusError> errors = List.of();
        if (response.getBody() != null && !response.getBody().isBlank()) {
            try {
                final JsonNode root = m_mapper.readTree(response.getBody());
                // hasNonNull treats an explicit JSON null the same as a missing key.
                if (root.hasNonNull("record")) {
                    record = m_mapper.treeToValue(root.get("record"), recordType);
                }
                if (root.hasNonNull("errors")) {
                    // The TypeReference keeps the element type so each entry becomes a ZeusError
                    // rather than a map.
                    errors = m_mapper.convertValue(root.get("errors"), new TypeReference<List<ZeusError>>() { });
                }
            } catch (IOException | IllegalArgumentException e) {
                // convertValue signals a malformed errors array with IllegalArgumentException.
                // Both kinds of failure are rethrown with the HTTP status in the message.
                throw new RestClientException("Unreadable answer from the account service (HTTP " + status.value() + ")", e);
            }
        }
        return toResponse.apply(new Answer<>(status, record, errors));
    }
}
