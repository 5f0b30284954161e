/*
 * Sends JSON POST requests to the bridge service and turns the responses into typed results or
 * client exceptions. For each request, asyncPost rewrites the path: it adds a /v2 prefix for AWS
 * signing and an on-premise base path for the on_premise namespace. It then builds the URI with
 * namespace and request-id query parameters, attaches an API-key header or an AWS signature, and
 * passes the request to one shared async engine. Callers later hand the HttpResponse to getPayload
 * to read the body.
 */
package com.elverel.allegro.api.v2.client;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.io.CharStreams;
import com.elverel.allegro.api.v1.model.AllegroApiError;
import com.elverel.allegro.api.v1.model.AllegroHttpConstants;
import com.elverel.allegro.api.v1.model.Json;
import com.elverel.allegro.api.v2.client.exceptions.AllegroClientInternalException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.nio.reactor.IOReactorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllegroAsyncHttpClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(AllegroAsyncHttpClient.class);
    private final String m_host;
    private final int m_port;
    private final String m_namespace;
    private final String m_protocol;
    private final String m_authValue;
    private final AuthMethodName m_authMethod;
    /**
     * These are the version prefixes that rewritePathForIamAuth swaps or prepends.
     */
    private final String VERSION_ONE = "/v1";
    private final String VERSION_TWO = "/v2";
    /**
     * getAddress sets this; asyncPost signs the query read back from the request URI, so the
     * signed query is the same one placed in that URI.
     */
    private String canonical_querystring = "";


    /**
     * The engine is created lazily on first use and shared by every client instance in the JVM. If
     * startup fails, the error is logged and null is returned; Suppliers.memoize caches that null
     * as well, so every later asyncPost throws AllegroClientInternalException.
     */
    private static final Supplier<AllegroHttpAsyncEngine> asyncEngineSupplier =
            Suppliers.memoize(new Supplier<AllegroHttpAsyncEngine>() {
                @Override
                public AllegroHttpAsyncEngine get() {
                    try {
                        return AllegroHttpAsyncEngineFactory.create().start();
                    } catch (IOReactorException e) {
                        LOGGER.error("Allegro error initializing async http client: ", e);
                        return null;
                    }
                }
            });

    public AllegroAsyncHttpClient(String namespace, String protocol, String host, int port, String authValue, AuthMethodName authMethod) {
        // Only host is validated: a null or empty host fails with IllegalArgumentException, and
        // the other fields are stored as given.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(host));

        m_namespace = namespace;
        m_protocol = protocol;
        m_host = host;
        m_port = port;
        m_authValue = authValue;
        m_authMethod = authMethod;
    }

    public String getNamespace(){
        return m_namespace;
    }

    /**
     * Builds the query from the namespace and the request id, skipping whichever is null or empty.
     * Namespace team with id abc gives namespace=team&rid=abc, the id alone gives rid=abc, and
     * neither gives a null query, so the URI has no query part.
     */
    private URI getAddress(String path, String requestId) throws URISyntaxException {
        StringBuilder sb = null;

        if (!Strings.isNullOrEmpty(m_namespace)) {
            sb = new StringBuilder();
            sb.append(AllegroHttpConstants.NAMESPACE_QUERY_PARAM_NAME);
            sb.append("=");
            sb.append(m_namespace);
        }
        if (!Strings.isNullOrEmpty(requestId)) {
            if (sb == null) {
                sb = new StringBuilder();
            }
            else {
                sb.append("&");
            }
            sb.append(AllegroHttpConstants.REQUEST_ID_QUERY_PARAM_NAME);
            sb.append("=");
            sb.append(requestId);
        }
        canonical_querystring = sb == null ? null : sb.toString();
        return new URI(m_protocol, null, m_host, m_port, path, canonical_querystring, null);
    }

    public Future<HttpResponse> asyncPost(String path, String payload, FutureCallback<HttpResponse> callback, String requestId)
            throws AllegroClientInternalException
    {
        AllegroHttpAsyncEngine asyncEngine = asyncEngineSupplier.get();

        if (asyncEngine == null) {
            throw new AllegroClientInternalException("Http client not available");
        }
        // The version rewrite must run before the namespace prefix because it tests how the path
        // starts. With AWS signing and namespace on_premise, /leases becomes /v2/leases and then
        // /allegro-service/v2/leases.
        path = rewritePathForIamAuth(path);
        path = rewritePathForNamespace(path);
        HttpPost request = null;
        try {
            request = new HttpPost(getAddress(path, requestId));
        } catch (URISyntaxException e) {
            throw new AllegroClientInternalException(e.getMessage());
        }

        // A null payload leaves the request without a body.
        if (payload != null) {
            request.setEntity(new StringEntity(payload, ContentType.APPLICATION_JSON));
        }
        AuthHeaderGenerator authHeaderGenerator = new AuthHeaderGenerator();
        // The signature is computed over the rewritten path and the query read back from the built
        // URI.
        if (m_authMethod.equals(AuthMethodName.AWS_V4_SIGNATURE)) {
            request = authHeaderGenerator.generateAwsV4AuthHeader(request, path, payload, m_host, request.getURI().getQuery(), m_authValue);
        }
        else {
            request = authHeaderGenerator.generateApiKeyHeader(request, m_authValue);

        }

        return asyncEngine.execute(request, callback);
    }

    /**
     * The whole body is read into a string before the status is checked, because both the success
     * branch and the error branch parse it.
     */
    public <T> T getPayload(HttpResponse response, Class<T> clazz) throws AllegroClientException, JsonParseException, JsonMappingException, IOException {
        int httpStatusCode = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();

        String responsePayload;
        try (Reader reader = new InputStreamReader(entity.getContent())) {
            responsePayload = CharStreams.toString(reader);
        }
        // For a 2xx status, null is returned when no type is wanted, when the type is Void, or
        // when the body is empty; otherwise the body is parsed as clazz.
        if (httpStatusCode >= HttpStatus.SC_OK && httpStatusCode < HttpStatus.SC_MULTIPLE_CHOICES) {

            if (clazz == null || Void.class.isAssignableFrom(clazz) || Strings.isNullOrEmpty(responsePayload)) {
                return null;
            }
            return Json.fromJson(responsePayload, clazz);

        }
        // Any other status is expected to carry an AllegroApiError body. Its code picks the
        // exception type, and the status is appended to its message, e.g. "quota exceeded, http
        // response: 429".
        AllegroApiError error = Json.fromJson(responsePayload, AllegroApiError.class);
        throw AllegroApiToExceptionMap.
                getInstance().
                createException(
                        error.getCode(),
                        String.format("%s, http response: %d", error.getMessage(), httpStatusCode));
    }

    /**
     * Applies only to AWS signing. /v1/throttle/rate/... becomes /v2/throttle/rate/..., and a path
     * without /v1, such as /leases, becomes /v2/leases.
     */
    private String rewritePathForIamAuth(String path)
    {
        if (m_authMethod.equals(AuthMethodName.AWS_V4_SIGNATURE)) {
            if (path.startsWith(VERSION_ONE)) {
                return path.replaceFirst(VERSION_ONE, VERSION_TWO);
            }
            return VERSION_TWO + path;
        }
        return path;
    }

    private String rewritePathForNamespace(String path)
    {
        if (AllegroHttpConstants.ON_PREMISE_NAMESPACE.equals(m_namespace)) {
            return AllegroHttpConstants.ON_PREMISE_BASE_PATH+path;
        }
        return path;
    }
}
