/*
 * Expands a relying party's URL templates from a base URL, and derives that base URL (scheme,
 * host, port and context path) from a servlet request. Both are stateless static helpers built on
 * Spring's UriComponentsBuilder.
 */
package com.elverel.samlauthentication.springsecurity;

import com.elverel.samlauthentication.springsecurity.saml2.provider.service.registration.RelyingPartyRegistration;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Fills the URL templates of a relying party from the URL the request came to.
 */
public final class Saml2ServletUtils {

    private static final char PATH_DELIMITER = '/';

    private Saml2ServletUtils() {
    }

    /**
     * Replaces {baseUrl}, {baseScheme}, {baseHost}, {basePort}, {basePath} and {registrationId};
     * a template without placeholders comes back unchanged.
     */
    public static String resolveUrlTemplate(String template, String baseUrl, RelyingPartyRegistration relyingParty) {
        // A null, empty or blank template yields the base URL itself.
        if (!StringUtils.hasText(template)) {
            return baseUrl;
        }
        String entityId = relyingParty.getProviderDetails().getEntityId();
        String registrationId = relyingParty.getRegistrationId();
        Map<String, String> uriVariables = new HashMap<>();
        // fromHttpUrl requires an http or https URL. Query and fragment are dropped, so neither
        // {baseUrl} nor {basePath} carries them.
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(baseUrl).replaceQuery(null).fragment(null).build();
        String scheme = uriComponents.getScheme();
        uriVariables.put("baseScheme", scheme == null ? "" : scheme);
        String host = uriComponents.getHost();
        uriVariables.put("baseHost", host == null ? "" : host);
        int port = uriComponents.getPort();
        // A port of -1 means the URL had none, so {basePort} is empty; port 8443 gives ":8443".
        uriVariables.put("basePort", port == -1 ? "" : ":" + port);
        String path = uriComponents.getPath();
        if (StringUtils.hasLength(path) && path.charAt(0) != PATH_DELIMITER) {
            path = PATH_DELIMITER + path;
        }
        uriVariables.put("basePath", path == null ? "" : path);
        uriVariables.put("baseUrl", uriComponents.toUriString());
        // {entityId} is filled too, from the provider details; missing ids become empty strings.
        uriVariables.put("entityId", StringUtils.hasText(entityId) ? entityId : "");
        uriVariables.put("registrationId", StringUtils.hasText(registrationId) ? registrationId : "");
        return UriComponentsBuilder.fromUriString(template).buildAndExpand(uriVariables).toUriString();
    }

    /**
     * Scheme, host, port (when not the default) and context path of the request.
     */
    public static String getApplicationUri(HttpServletRequest request) {
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(request.getRequestURL().toString())
                .replacePath(request.getContextPath())
                .replaceQuery(null)
                .fragment(null)
                .build();
        return uriComponents.toUriString();
    }
}
