/*
 * Configures and builds Spring RestTemplates through chained with-methods that store the request
 * factory, logger, request id header, id supplier and mask patterns, which build then reads.
 * Without a logger, build returns a plain template over the request factory. With a logger, it
 * wraps the factory in a buffering one and adds an interceptor that, on each call, sets the
 * request id header, logs the masked body at debug level, and then logs the outcome and elapsed
 * time. The interceptor reads the factory's fields at call time, so changing them after build
 * affects templates already built.
 */
package com.elverel.sitesaml.webutils.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Builds RestTemplates for the service clients. With logging, every call is logged with its
 * method, URI, status and time, and request bodies are logged at debug level with the parts that
 * match the given patterns masked. A request id header is set on each call when a header name and
 * an id supplier are given.
 */
public class RestTemplateFactory {
    private static final String MASK = "*****";

    private ClientHttpRequestFactory m_requestFactory = new SimpleClientHttpRequestFactory();
    private Logger m_logger;
    private String m_requestIdHeader;
    private Supplier<String> m_requestIdSupplier;
    /**
     * Starts empty, so mask returns the text unchanged when no patterns are given.
     */
    private Pattern[] m_maskPatterns = new Pattern[0];

    public RestTemplateFactory withRequestFactory(ClientHttpRequestFactory requestFactory) {
        m_requestFactory = requestFactory;
        return this;
    }

    public RestTemplateFactory withLogging(Logger logger, String requestIdHeader, Supplier<String> requestIdSupplier) {
        return withLogging(logger, requestIdHeader, requestIdSupplier, new Pattern[0]);
    }

    public RestTemplateFactory withLogging(Logger logger, String requestIdHeader, Supplier<String> requestIdSupplier,
                                           Pattern[] maskPatterns) {
        m_logger = logger;
        m_requestIdHeader = requestIdHeader;
        m_requestIdSupplier = requestIdSupplier;
        // A null array becomes an empty one, so mask can loop without a null check.
        m_maskPatterns = maskPatterns == null ? new Pattern[0] : maskPatterns;
        return this;
    }

    public RestTemplate build() {
        if (m_logger == null) {
            return new RestTemplate(m_requestFactory);
        }
        // The buffering wrapper keeps the request and response bodies in memory, so they can be
        // read more than once.
        RestTemplate restTemplate = new RestTemplate(new BufferingClientHttpRequestFactory(m_requestFactory));
        restTemplate.getInterceptors().add(new LoggingInterceptor());
        return restTemplate;
    }

    private String mask(String text) {
        String masked = text;
        for (Pattern pattern : m_maskPatterns) {
            // Patterns run in array order, each on the output of the previous one; the whole match
            // is replaced, so pattern password=\w+ turns a&password=x1 into a&*****.
            masked = pattern.matcher(masked).replaceAll(MASK);
        }
        return masked;
    }

    private class LoggingInterceptor implements ClientHttpRequestInterceptor {
        @Override
        public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
                throws IOException {
            // The header is set only when both a name and a supplier are present, and set replaces
            // any value already on the request.
            if (m_requestIdHeader != null && m_requestIdSupplier != null) {
                request.getHeaders().set(m_requestIdHeader, m_requestIdSupplier.get());
            }
            // Only non-empty bodies are logged, decoded as UTF-8; the URI is masked too, since its
            // query can carry the same values.
            if (m_logger.isDebugEnabled() && body.length > 0) {
                m_logger.debug("Request {} {} body: {}", request.getMethod(), mask(request.getURI().toString()),
                        mask(new String(body, StandardCharsets.UTF_8)));
            }
            // Only an IOException is logged as a failure and then rethrown unchanged; other
            // exceptions pass through this method without a log line.
            long start = System.currentTimeMillis();
            try {
                ClientHttpResponse response = execution.execute(request, body);
                m_logger.info("{} {} -> {} in {} ms", request.getMethod(), mask(request.getURI().toString()),
                        response.getRawStatusCode(), System.currentTimeMillis() - start);
                return response;
            } catch (IOException e) {
                m_logger.warn("{} {} failed after {} ms: {}", request.getMethod(), mask(request.getURI().toString()),
                        System.currentTimeMillis() - start, e.getMessage());
                throw e;
            }
        }
    }
}
