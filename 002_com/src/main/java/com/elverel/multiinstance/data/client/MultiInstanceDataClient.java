/*
 * Talks to the multi instance data REST service through one RestTemplate, built in the constructor
 * and shared by every call. Each public method first checks its arguments with the private
 * validate helpers or Preconditions, so bad input fails before any request is sent. It then fills
 * one of the URL templates with its arguments. The custom error handler turns any 4xx or 5xx reply
 * into an exception; a 404 becomes MultiInstanceDataClientNotFoundException, which getSiteByUri
 * and getUser catch to return null. JSON bodies are read into Site and User through the
 * ObjectMapper's abstract type mappings.
 */
package com.elverel.multiinstance.data.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.sitesaml.webutils.client.RestTemplateFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.Base64Utils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * Implementation of {@link IMultiInstanceDataClient} backed by the multi instance data REST service
 */
public final class MultiInstanceDataClient implements IMultiInstanceDataClient {

    private static final Logger s_log = LoggerFactory.getLogger(MultiInstanceDataClient.class);

    /**
     * Templates are relative paths that the URI builder factory prefixes with the service URL;
     * placeholders are filled in order from the varargs of each call.
     */
    private static final String GET_SITE_URL_TEMPLATE = "/sites/{siteId}?includeUsers={includeUsers}";
    private static final String SITE_URL_TEMPLATE = "/sites/{siteId}";
    private static final String GET_SITE_BY_URI_URL_TEMPLATE = "/sites?uri={uri}&includeUsers={includeUsers}";
    private static final String SITE_USER_URL_TEMPLATE = "/sites/{siteId}/users/{userId}";
    private static final String USER_URL_TEMPLATE = "/users/{userId}";
    private static final String USERS_URL_TEMPLATE = "/users";
    private static final String USERS_BY_USERNAME_URL_TEMPLATE = "/users?username={username}";
    private static final String VERSION_URL_TEMPLATE = "/version";

    /**
     * Header name passed, together with getRequestId, to the logging setup of RestTemplateFactory.
     */
    private static final String REQUEST_ID_HEADER = "X-Request-Id";

    /**
     * Shared by all instances; it only supplies the bytes of generated request ids.
     */
    private static final Random RANDOM = new Random();

    private final RestTemplate m_rest;

    /**
     * @param serviceURL
     *     service URL
     */
    public MultiInstanceDataClient(final String serviceURL) {
        this(serviceURL, new SimpleClientHttpRequestFactory());
    }

    /**
     * @param serviceURL
     *     service URL
     * @param requestFactory
     *     request factory
     */
    public MultiInstanceDataClient(final String serviceURL, final ClientHttpRequestFactory requestFactory) {
        Preconditions.checkNotNull(serviceURL);
        Preconditions.checkNotNull(requestFactory);

        final DefaultUriBuilderFactory uriBuilderFactory = new DefaultUriBuilderFactory(serviceURL);
        // VALUES_ONLY strictly encodes each expanded variable value, so a uri argument to
        // getSiteByUri that contains '&' or '=' stays inside the uri query parameter instead of
        // splitting it.
        uriBuilderFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.VALUES_ONLY);

        // The given request factory decides how connections are opened; the one-argument
        // constructor passes a SimpleClientHttpRequestFactory.
        m_rest = new RestTemplateFactory()
                .withLogging(s_log, REQUEST_ID_HEADER, this::getRequestId)
                .withRequestFactory(requestFactory)
                .build();
        m_rest.setUriTemplateHandler(uriBuilderFactory);
        // Replaces the default error handler so failures reach callers as this client's exception
        // types rather than Spring's.
        m_rest.setErrorHandler(new ResponseErrorHandler() {

            @Override
            public boolean hasError(final ClientHttpResponse response) throws IOException {
                // Only 4xx and 5xx statuses count as errors; any other status goes through normal
                // response handling.
                return response.getStatusCode().is4xxClientError() || response.getStatusCode().is5xxServerError();
            }

            @Override
            public void handleError(final ClientHttpResponse response) throws IOException {
                final String message = "Server responded with HTTP " + response.getStatusCode();

                // A 404 is thrown without reading or logging the body, because getSiteByUri and
                // getUser treat it as an ordinary not-found result.
                if (response.getStatusCode() == HttpStatus.NOT_FOUND) {
                    throw new MultiInstanceDataClientNotFoundException(message);
                }

                // Other errors log the response body, read as UTF-8, before the throw; the thrown
                // message carries only the status.
                s_log.error(message + ": " + IOUtils.toString(response.getBody(), StandardCharsets.UTF_8));

                throw new MultiInstanceDataClientException(message);
            }

        });
        // Put the converter that maps ISite/IUser to their implementations ahead of the defaults
        m_rest.getMessageConverters().add(0, new MappingJackson2HttpMessageConverter(getObjectMapper()));
    }

    /**
     * Jackson cannot instantiate an interface, so this maps ISite to Site and IUser to User. The
     * mappings cover response types such as ISite.class and nested values such as the elements of
     * a User's site set.
     */
    private ObjectMapper getObjectMapper() {
        SimpleModule module = new SimpleModule();
        module.addAbstractTypeMapping(ISite.class, Site.class);
        module.addAbstractTypeMapping(IUser.class, User.class);

        ObjectMapper res = new ObjectMapper();
        res.registerModule(module);

        return res;
    }

    // Reuses the request id from the MDC if present, otherwise generates a random one
    private String getRequestId() {
        // The "requestId" key is checked before "REQUEST_ID", and the first non-null value is
        // used.
        String requestId = MDC.get("requestId");
        if (requestId != null) {
            return requestId;
        }

        requestId = MDC.get("REQUEST_ID");
        if (requestId != null) {
            return requestId;
        }

        // Nine random bytes encode to exactly twelve URL-safe Base64 characters with no padding,
        // because 9 is a multiple of 3.
        final byte[] buf = new byte[9];
        RANDOM.nextBytes(buf);
        return Base64Utils.encodeToUrlSafeString(buf);
    }

    @Override
    public void setSite(final UUID siteId, final String siteName, final UUID serverSiteId, final String uri,
        final String instanceDomain,
        final SiteState state) {
        // A null siteId throws MultiInstanceDataClientInvalidInputException, while the other
        // checks throw IllegalArgumentException or NullPointerException from Preconditions; state
        // is not checked and may be null.
        validateSiteId(siteId);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(siteName), "The name of the site can not be null or empty");
        Preconditions.checkNotNull(serverSiteId, "The server site id can not be null");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(uri), "The URI of the site can not be null or empty");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(instanceDomain),
                "The instance domain of the site can not be null or empty");

        final ISite site = new Site(siteId, siteName, serverSiteId, uri, instanceDomain, state);
        // Sends the site as a JSON body in a PUT, with its id filling the {siteId} path variable.
        m_rest.put(SITE_URL_TEMPLATE, site, site.getId());
    }

    @Override
    public ISite getSite(final UUID siteId, final boolean includeUsers) {
        validateSiteId(siteId);

        // Unlike getSiteByUri, this does not catch a 404, so a missing site reaches the caller as
        // MultiInstanceDataClientNotFoundException.
        return m_rest.getForObject(GET_SITE_URL_TEMPLATE, ISite.class, siteId, includeUsers);
    }

    @Override
    public ISite getSiteByUri(final String uri, final boolean includeUsers) {
        validateUri(uri);

        // Only the not-found exception is turned into null; other error statuses still propagate
        // as MultiInstanceDataClientException.
        try {
            return m_rest.getForObject(GET_SITE_BY_URI_URL_TEMPLATE, ISite.class, uri, includeUsers);
        } catch (MultiInstanceDataClientNotFoundException e) {
            return null;
        }
    }

    @Override
    public void deleteSite(final UUID siteId) {
        validateSiteId(siteId);
        m_rest.delete(SITE_URL_TEMPLATE, siteId);
    }

    @Override
    public void addUserToSite(final UUID siteId, final String userId) {
        validateSiteId(siteId);
        validateUserId(userId);

        // The PUT has no body; the membership is carried entirely by the two path variables.
        m_rest.put(SITE_USER_URL_TEMPLATE, null, siteId, userId);
    }

    @Override
    public void removeUserFromSite(final UUID siteId, final String userId) {
        validateSiteId(siteId);
        validateUserId(userId);

        m_rest.delete(SITE_USER_URL_TEMPLATE, siteId, userId);
    }

    @Override
    public IUser getUser(final String userId) {
        validateUserId(userId);

        try {
            // A 404 for the user maps to null, as the interface promises; other errors propagate.
            return m_rest.getForObject(USER_URL_TEMPLATE, IUser.class, userId);
        } catch (MultiInstanceDataClientNotFoundException e) {
            return null;
        }
    }

    @Override
    public Collection<IUser> getUsers() {
        // The anonymous subclass keeps the generic type List<IUser> at runtime, so Jackson can
        // build the list and turn each element into a User.
        ParameterizedTypeReference<List<IUser>> userList = new ParameterizedTypeReference<List<IUser>>() {
        };
        // Uses exchange because getForObject takes only a Class, which cannot express List<IUser>.
        // A 404 here is not caught.
        return m_rest.exchange(USERS_URL_TEMPLATE, HttpMethod.GET, null, userList).getBody();
    }

    @Override
    public Collection<IUser> getUsersByUsername(final String username) {
        validateUsername(username);

        ParameterizedTypeReference<List<IUser>> userList = new ParameterizedTypeReference<List<IUser>>() {
        };
        return m_rest.exchange(USERS_BY_USERNAME_URL_TEMPLATE, HttpMethod.GET, null, userList, username).getBody();
    }

    @Override
    public String getVersion() {
        return m_rest.getForObject(VERSION_URL_TEMPLATE, String.class);
    }

    /**
     * These helpers throw MultiInstanceDataClientInvalidInputException, a subtype of
     * MultiInstanceDataClientException, so a caller that catches the base type also sees rejected
     * input.
     */
    private void validateSiteId(final UUID siteId) {
        if (siteId == null) {
            throw new MultiInstanceDataClientInvalidInputException("The site id can not be null");
        }
    }

    private void validateUserId(final String userId) {
        // hasLength rejects null and "" but accepts whitespace, so " " passes as a user id.
        if (!StringUtils.hasLength(userId)) {
            throw new MultiInstanceDataClientInvalidInputException("The user id can not be null or empty");
        }
    }

    private void validateUsername(final String username) {
        if (!StringUtils.hasLength(username)) {
            throw new MultiInstanceDataClientInvalidInputException("The username can not be null or empty");
        }
        try {
            InternetAddress email = new InternetAddress(username);
            email.validate();
        } catch (AddressException e) {
            throw new MultiInstanceDataClientInvalidInputException(e);
        }
    }

    private void validateUri(final String uri) {
        // Only emptiness is checked here; the format of the URI is not examined.
        if (!StringUtils.hasLength(uri)) {
            throw new MultiInstanceDataClientInvalidInputException("The URI of the site not be null or empty");
        }
    }

}
