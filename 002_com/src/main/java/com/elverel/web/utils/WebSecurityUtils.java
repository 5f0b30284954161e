package com.elverel.web.utils;

import com.google.common.base.Strings;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.validator.routines.RegexValidator;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public final class WebSecurityUtils {

    private WebSecurityUtils() {
    }

    private static Logger s_logger = LoggerFactory.getLogger(WebSecurityUtils.class);

    /**
     * Matches when any of \ < > { } ` ^ | or a space appears anywhere in the string.
     */
    private static final String URI_SPECIAL_CHARACTERS_PATTERN = ".*[\\<>{}`^ |].*";

    /**
     * Accepts http and https URLs with any authority, local ones included.
     */
    private static UrlValidator s_urlValidator = new UrlValidator(new String[] { "http", "https" }, new RegexValidator(".*"),
                                                                 UrlValidator.ALLOW_LOCAL_URLS);

    public static void validateRedirectUrl(String suspectUrl, String expectedHost) {
        // make sure we have a valid relative path or URL at all.
        if (StringUtils.hasLength(suspectUrl) && !isValidRelativeURL(suspectUrl) && !s_urlValidator.isValid(suspectUrl)) {
            throw new IllegalArgumentException(String.format("Invalid URL as redirect path parameter:  '%s'", suspectUrl));
        }

        // Make sure we have a relative path or the same host.
        try {
            URI uri = new URI(suspectUrl);
            String domain = uri.getHost();
            // Only the host is compared, ignoring case. Scheme and port are not checked.
            if (!Strings.isNullOrEmpty(domain) && !domain.equalsIgnoreCase(expectedHost)) {
                throw new IllegalArgumentException(String.format("Invalid URL as redirect path parameter: '%s'", suspectUrl));
            }
        } catch (URISyntaxException ue) {
            throw new IllegalArgumentException(String.format("Could not parse the redirect path: '%s'", suspectUrl), ue);
        }
    }

    public static boolean isValidRelativeURL(String url) {
        // Only paths starting with "/" count as relative here.
        if (!url.startsWith("/") || url.startsWith("//")) {
            return false;
        }

        try {
            new URI(url);
        } catch (URISyntaxException e) {
            return false;
        }

        return true;
    }

    /**
     * Makes a relative URL absolute by adding the server url if necessary.
     * Absolute URLs are returned unchanged.
     *
     * @param urlString the string to check
     * @param serverUrlString the server part of the URL (i.e. not including the servlet paths)
     * @return an absolute URL String.
     */
    public static String makeLocationAbsoluteIfNecessary(String urlString, String serverUrlString) {
        try {
            // First we check if the string is already a valid URI.
            URI u = new URI(encodeSpecialCharactersInPath(urlString));

            // If it is absolute then we don't need to do anything.
            if (u.isAbsolute()) {
                s_logger.debug(String.format("Redirect location \"%s\" is already absolute", urlString));
                return urlString;
            }

            // Construct an absolute URL from the relative one.
            s_logger.debug(String.format("Adding protocol and host \"%s\" to relative redirect location \"%s\"",
                    serverUrlString, urlString));
            URL serverUrl = new URL(serverUrlString);
            URL absoluteUrl = new URL(serverUrl, urlString);
            s_logger.debug(absoluteUrl.toString());
            return absoluteUrl.toString();
        } catch (URISyntaxException | MalformedURLException e) {
            // Something is wrong with the string.
            String error = String.format("Syntax error in location string, %s", urlString);
            throw new IllegalArgumentException(error, e);
        }
    }

    public static String encodeSpecialCharactersInPath(String destination) {
        // Only encode the path if the string contains invalid characters
        if (destination.matches(URI_SPECIAL_CHARACTERS_PATTERN)) {
            // Spring encodes each component separately, so "/a b" becomes "/a%20b".
            UriComponents uriComponent = UriComponentsBuilder.fromUriString(destination).build();
            return uriComponent.encode().toUriString();
        } else {
            return destination;
        }
    }

    /**
     * Handles redirects so only valid safe ones are returned.
     * @param destination The redirect destination string.
     * @param serverURLString The URL of this server.
     * @return A valid redirect destination URI, or null if the destination is invalid
     *         or targets another host.
     */
    public static URI getValidRedirectURL(String destination, String serverURLString) {
        try {
            // Relative destinations are resolved against this server; absolute ones
            // are only accepted when they target the same host.
            String absoluteDestination = makeLocationAbsoluteIfNecessary(destination, serverURLString);
            HttpUrlParser.Host serverURL = HttpUrlParser.parseSchemeHostAndPort(serverURLString);
            URI targetURI = new URI(encodeSpecialCharactersInPath(absoluteDestination));
            // A URI that parses without a host gets this server's host and port filled in.
            if (targetURI.getHost() == null) {
                URIBuilder builder = new URIBuilder(targetURI);
                builder.setHost(serverURL.host()).setPort(serverURL.port());
                return builder.build();
            } else {
                if (!targetURI.getHost().equalsIgnoreCase(serverURL.host())) {
                    s_logger.warn("Redirect was provided with a URL targeting a different host. Our security policy does not allow it. Target host: "
                                  + targetURI.getHost());
                    return null;
                }
            }

            return targetURI;
        } catch (Exception e) {
            s_logger.warn("Invalid redirect URI provided", e);
            return null;
        }
    }
}
