/*
 * Wraps a response so that sendRedirect only reaches destinations
 * WebSecurityUtils.getValidRedirectURL accepts for this server, unless external redirects have
 * been switched on. The candidates are tried in order: the requested target, then an optional
 * alternative, then the base URL.
 */
package com.elverel.web.utils;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafeRedirectHttpServletResponse extends HttpServletResponseWrapper {
    private static Logger s_logger = LoggerFactory.getLogger(SafeRedirectHttpServletResponse.class);

    /**
     * Once set, this flag cannot be cleared, and every later redirect skips validation.
     */
    private boolean m_allowExternalRedirects = false;
    private String m_alternativeRedirectURL;
    private final String m_serverURLString;
    private final String m_baseRedirectURL;

    public SafeRedirectHttpServletResponse(HttpServletResponse response, String serverURLString,
                                           String baseRedirectURL) {
        super(response);
        m_serverURLString = serverURLString;
        m_baseRedirectURL = baseRedirectURL;
    }

    public void allowExternalRedirectsWithPotentialSecurityRisk() {
        this.m_allowExternalRedirects = true;
    }

    /**
     * A null alternative is skipped when candidates are tried.
     */
    public void setAlternativeRedirectURL(String alternative) {
        this.m_alternativeRedirectURL = alternative;
    }

    @Override
    public void sendRedirect(String targetUrl) throws IOException {
        if (m_allowExternalRedirects) {
            s_logger.debug("Accepted redirect to potentially external host. Redirecting to: " + targetUrl);
            super.sendRedirect(targetUrl);
        } else {
            // The list order is the priority order. For example, a target on another host is
            // rejected, so the alternative is used if set, otherwise the base URL.
            List<String> prioritizedDestinations = Arrays.asList(targetUrl, m_alternativeRedirectURL, m_baseRedirectURL);
            redirectToTheFirstValidDestination(prioritizedDestinations);
        }
    }

    private void redirectToTheFirstValidDestination(List<String> prioritizedDestinations) throws IOException {
        for (String destination : prioritizedDestinations) {
            if (destination != null) {
                URI redirectURI = WebSecurityUtils.getValidRedirectURL(destination, m_serverURLString);
                if (redirectURI != null) {
                    s_logger.debug("Sending redirect to: " + destination);
                    // Sends the validated URI, which may differ from the candidate; for example,
                    // "/home" becomes the absolute URL on this server.
                    super.sendRedirect(redirectURI.toString());
                    return;
                } else {
                    s_logger.warn("Ignoring invalid redirect destination: " + destination);
                }
            }
        }
        // Reached when every candidate is null or rejected, and in that case no redirect is sent.
        throw new RuntimeException("It was not possible to find a valid redirect destination for the request");
    }

}
