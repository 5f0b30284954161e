package com.elverel.controller.vizql;

import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.error.IErrorInfoProvider;
import com.elverel.nativeapi.error.StatusCode;

import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Maps Tableau Code to an Http Code.  This does not look at the message at all,
 * and only looks at the status code and the error source.
 *
 * More about the status codes:
 * -System, configuration and unclassified errors map to 5xx codes, 500 by default
 * -Client, content and datasource errors map to 4xx codes, 400 by default
 * -404 - When a resource is not found
 * -409 - The request could not be completed due to a conflict with the current state of the resource.
 * -429 - Rate limit reached
 * -499 - Request cancelled. This isn't within the RFC
 */
@Component
public class TableauCodeToHttpMapper {

    private final IErrorInfoProvider m_errorInfoProvider;

    @Autowired
    public TableauCodeToHttpMapper(final IErrorInfoProvider errorInfoProvider) {
        // Fails at construction rather than on the first mapping call.
        m_errorInfoProvider = Objects.requireNonNull(errorInfoProvider);
    }

    /**
     * The 5xx mapping, shared by system, configuration and unclassified sources. It yields 504,
     * 501 or 503 for the three listed codes and 500 for anything else.
     */
    private int httpResponseForNeedClassificationErrorSource(final StatusCode statusCode) {
        switch (statusCode) {
            case DEADLINE_EXCEEDED:
                return HttpServletResponse.SC_GATEWAY_TIMEOUT;
            case UNIMPLEMENTED:
                return HttpServletResponse.SC_NOT_IMPLEMENTED;
            case UNAVAILABLE:
                return HttpServletResponse.SC_SERVICE_UNAVAILABLE;
            default:
                // Any other Code (and any future codes we don't know about yet) will get a generic 500 error
                return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
    }

    /**
     * Configuration and system sources use the same mapping as unclassified errors. Changing that
     * shared method changes all three.
     */
    private int httpResponseForConfigurationErrorSource(final StatusCode statusCode) {
        return httpResponseForNeedClassificationErrorSource(statusCode);
    }

    private int httpResponseForSystemErrorSource(final StatusCode statusCode) {
        return httpResponseForNeedClassificationErrorSource(statusCode);
    }
    /**
     * Datasource and content sources share the client mapping, so they get 4xx codes.
     */
    private int httpResponseForDataSourceErrorSource(final StatusCode statusCode) {
        return httpResponseForClientErrorSource(statusCode);
    }

    private int httpResponseForContentErrorSource(final StatusCode statusCode) {
        return httpResponseForClientErrorSource(statusCode);
    }

    private int httpResponseForClientErrorSource(final StatusCode statusCode) {
        switch (statusCode) {
            case CANCELLED:
                // Custom HTTP code for Cancelled Client Request
                return 499;
            case NOT_FOUND:
                return HttpServletResponse.SC_NOT_FOUND;
            case ALREADY_EXISTS:
            case ABORTED:
                return HttpServletResponse.SC_CONFLICT;
            case PERMISSION_DENIED:
                return HttpServletResponse.SC_FORBIDDEN;
            case RESOURCE_EXHAUSTED:
                // The servlet API has no constant for 429 (Too Many Requests).
                return 429;
            case UNAUTHENTICATED:
                return HttpServletResponse.SC_UNAUTHORIZED;
            default:
                // Any other client error is a generic bad request
                return HttpServletResponse.SC_BAD_REQUEST;
        }
    }

    /**
     * Maps by error source first and then by status code; the message is never looked at. A null
     * argument throws NullPointerException.
     */
    public int httpCodeFor( final IErrorInfo errorInfo) {
        Objects.requireNonNull( errorInfo );

        switch ( errorInfo.getErrorSource()  ) {
            case SYSTEM:
                return httpResponseForSystemErrorSource(errorInfo.getStatusCode() );
            case CLIENT:
                return httpResponseForClientErrorSource(errorInfo.getStatusCode() );
            case CONTENT:
                return httpResponseForContentErrorSource(errorInfo.getStatusCode() );
            case DATASOURCE:
                return httpResponseForDataSourceErrorSource(errorInfo.getStatusCode() );
            case CONFIGURATION:
                return httpResponseForConfigurationErrorSource(errorInfo.getStatusCode() );
            default:
                // Unclassified error sources are mapped by status code alone.
                return httpResponseForNeedClassificationErrorSource(errorInfo.getStatusCode() );
        }
    }

    /**
     * Finds the HTTP code for the error info that the error info provider
     * returns for the given exception. If no error info is present
     * then an empty Optional is returned.
     *
     * @param ex the object that holds the Tableau code
     * @return an Optional containing the HTTP code, or empty if there is none
     */
    public Optional<Integer> httpCodeFor(final Throwable ex) {
        // A null exception yields an empty result, the same as an exception the provider has no
        // info for.
        if (ex == null) {
            return Optional.empty();
        }

        final Optional<IErrorInfo> currentErrorInfo = m_errorInfoProvider.getErrorInfo(ex);

        if (!currentErrorInfo.isPresent()) {
            return Optional.empty();
        }

        return Optional.of(httpCodeFor(currentErrorInfo.get()));
    }

    /**
     * Returns the mapped code when the provider knows the exception. Otherwise, including for
     * null, it returns the given default. For example, with a default of 500, a NOT_FOUND client
     * error gives 404 and an unknown exception gives 500.
     */
    public int httpCodeForOrDefault(final Throwable ex, final int defaultHttpStatusCode) {
        if (ex == null) {
            return defaultHttpStatusCode;
        }

        final Optional<Integer> httpStatusCode = httpCodeFor(ex);

        if (httpStatusCode.isPresent()) {
            return httpStatusCode.get();
        } else {
            return defaultHttpStatusCode;
        }
    }
}
