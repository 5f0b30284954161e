package com.elverel.core.user.auth;

import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.domain.user.auth.ScopedSessionAttributes;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Service for checking scoped access
 * Intended for use with the Session scopes only
 * Supports direct matches (the session has exactly the scope the endpoint requires), as well as equivalent
 * matches where the required scope is grouped with the session scope in OAuthScopeGroupings.
 * Wildcard matches are also supported (a session scope ending in :* matches any required scope
 * with that prefix).
 * Wildcard matching can occur from the base session scopes as well as from equivalent scope comparisons.
 * Access to endpoints can also be controlled via unrestricted or closed access.
 */
@Component
public class OAuthScopeAccessChecker {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(OAuthScopeAccessChecker.class);
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Constructor
     * @param featureActivationService Injected Feature Activation Service
     */
    public OAuthScopeAccessChecker(final IFeatureActivationService featureActivationService) {
        m_featureActivationService = featureActivationService;
    }

    /**
     * Checks access against scopes requested from an endpoint.
     * If the feature is active and the user has a scoped session, then this compares the scopes the endpoint requires
     * against the user's scopes and determines if there is a match. If the feature is not active, or the user doesn't
     * have scoped session (such as an anon session) the method returns true because there is no need to compare scopes.
     * @param authUser0 The authenticated user instance
     * @param requiredScopes0 array of required scopes for this endpoint
     * @param endpointName0 The name of the endpoint for logging purposes
     * @return whether or not the user's session scopes have access to the endpoint
     */
    public boolean userHasScopedAccess(final IAuthenticatedUser authUser0,
                                       final OAuthScopes[] requiredScopes0,
                                       final String endpointName0) {

        // Scopes are checked only when the feature is active for the user's site and the session
        // is scoped. Otherwise access is always granted. The user must be non-null here.
        if (m_featureActivationService.isFeatureActive("OAuthExternalAuthorizationServer",
                                                            authUser0.getSiteId()) &&
                null != authUser0.getSession() &&
            authUser0.getSession().isScopedSession()) {

            try {
                // "Closed" and "open" apply only to a one-element array. Closed is tested first.
                if (endpointIsClosed(requiredScopes0)) {
                    return false;
                }

                if (endpointIsOpen(requiredScopes0)) {
                    return true;
                }

                // A failure to read the scoped attributes as IOException is caught below and
                // denies access.
                final ScopedSessionAttributes scopes = authUser0.getSession().getScopedSessionAttributes();
                final List<String> sessionScopes = scopes.getScopes();

                // For wildcard matching - strip off the trailing *
                final List<String> wildcardScopes = sessionScopes.stream().filter((String scp) -> scp.endsWith(":*"))
                        .map((String scp) -> StringUtils.chop(scp)).collect(Collectors.toList());


                // For a scoped session, null or empty required scopes deny access.
                if (null != requiredScopes0) {
                    // Any one required scope is enough. Each scope is tested by direct match, then
                    // wildcard, then equivalent scopes, and the first match returns.
                    for (final OAuthScopes requiredScope: requiredScopes0) {
                        if (sessionScopes.contains(requiredScope.toString())) {
                            S_LOGGER.info("Direct access match on scope {} on endpoint {}",
                                            requiredScope.toString(),
                                            endpointName0);
                            return true;
                        } else if (checkforWildcardMatches(wildcardScopes, requiredScope)) {
                            S_LOGGER.info("Wildcard access match on scope {} on endpoint {}",
                                          requiredScope.toString(),
                                          endpointName0);
                            return true;
                        } else if (checkforEquivalentMatches(sessionScopes, wildcardScopes, requiredScope, endpointName0)) {
                            return true;
                        }
                    }
                }

                S_LOGGER.error("Unable to match scopes for endpoint {}", endpointName0);

                // if we've reached here without any matches, it means the request endpoint is one
                // for which this user doesn't have access via the set of session scopes they do have.
                return false;

            } catch (IOException e) {
                S_LOGGER.error("Unable to deserialize session scope information. Found exception: {}", e.toString());

                // In this case something is wrong with the session scopes, and we can't rely on what was returned.
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the scopes that grant requiredScope0 through OAuthScopeGroupings. A null list means
     * nothing else grants it.
     */
    private boolean checkforEquivalentMatches(final List<String> sessionScopes0,
                                               final List<String> wildcardScopes0,
                                               final OAuthScopes requiredScope0,
                                               final String endpointName0) {
        try {
            final List<OAuthScopes> equivalentRequiredScopes = OAuthScopeGroupings.getEquivalentScopes(requiredScope0);

            if (null != equivalentRequiredScopes) {
                for (OAuthScopes equivalentRequiredScope : equivalentRequiredScopes) {
                    if (sessionScopes0.contains(equivalentRequiredScope.toString())) {
                        S_LOGGER.info("Equivalent match on scope {} for original scope {} for endpoint {}",
                                equivalentRequiredScope.toString(),
                                requiredScope0.toString(),
                                endpointName0);
                        return true;
                    } else if (checkforWildcardMatches(wildcardScopes0, equivalentRequiredScope)) {
                        S_LOGGER.info("Wildcard match on scope {} for original scope {} for endpoint {}",
                                equivalentRequiredScope.toString(),
                                requiredScope0.toString(),
                                endpointName0);
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            S_LOGGER.warn("Unable to lookup equivalent scopes. Failure at startup");
            return false;
        }

        return false;
    }

    private boolean checkforWildcardMatches(final List<String> wildcardScopes0,
                                               final OAuthScopes requiredScope0) {
        for (String wildcardScope: wildcardScopes0) {
           // Compares the enum's toString() form, which must match the strings stored in the
           // session.
           if (requiredScope0.toString().startsWith(wildcardScope)) {
               return true;
           }
        }
        return false;
    }

    private boolean endpointIsOpen(final OAuthScopes[] requiredScopes0) {
        return requiredScopes0 != null &&
                requiredScopes0.length == 1 &&
                requiredScopes0[0] == OAuthScopes.UNRESTRICTED_ACCESS;
    }

    private boolean endpointIsClosed(final OAuthScopes[] requiredScopes0) {
        return requiredScopes0 != null &&
               requiredScopes0.length == 1 &&
               requiredScopes0[0] == OAuthScopes.NO_ACCESS;
    }
}
