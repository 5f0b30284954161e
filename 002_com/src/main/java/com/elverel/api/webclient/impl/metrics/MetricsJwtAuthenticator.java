/*
 * Checks tokens sent to metrics endpoints. The gateway service first confirms the token is
 * authentic, then the token is parsed as a signed JWT and its claims run through a fixed list of
 * checks followed by any predicates the caller adds. parseClaims reports failure as an empty
 * Optional, logging only for authenticity and parse failures. parseOrError turns that empty result
 * into an AuthenticationException, and assertTokenIsValid calls it and drops the claims.
 */
package com.elverel.api.webclient.impl.metrics;

import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.elverel.domain.content.metrics.configuration.MetricsGatewayConfiguration;
import com.elverel.domain.content.metrics.exceptions.errorcodes.MetricErrorCode;
import com.elverel.domain.content.metrics.service.MetricGatewayService;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.exceptions.AuthenticationException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.text.ParseException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Authenticates JWTs provided to metrics-facing endpoints.
 */
@Component
class MetricsJwtAuthenticator {

    /**
     * Claim names read from the token; isCorrectPod reads POD_ID_CLAIM.
     */
    public static final String SITE_LUID_CLAIM = "site_luid";
    public static final String POD_ID_CLAIM = "pod_id";

    private final MetricGatewayService m_gatewayService;
    private final IUrlProvider m_urlProvider;

    /**
     * The order matters because checks stop at the first failure: the null check runs first, so
     * the later checks are never handed null claims. isCorrectPod reads the URL provider at test
     * time, not when this list is built.
     */
    private final List<Predicate<JWTClaimsSet>> m_claimsChecks = Arrays.asList(
            Objects::nonNull,
            this::isCorrectPod,
            MetricsJwtAuthenticator::isNotExpired
    );

    @Autowired
    MetricsJwtAuthenticator(MetricGatewayService gatewayService, IUrlProvider urlProvider) {
        m_gatewayService = gatewayService;
        m_urlProvider = urlProvider;
    }

    Optional<JWTClaimsSet> parseClaims(IAuthenticatedUser serviceUser, String token) {
        // Passing null predicates means only the built-in checks run.
        return parseClaims(serviceUser, token, null);
    }

    Optional<JWTClaimsSet> parseClaims(IAuthenticatedUser serviceUser, String token,
            Collection<Predicate<JWTClaimsSet>> predicates) {

        // Authenticity is checked on the raw token before parsing, so an unverified token is never
        // parsed.
        if (!m_gatewayService.isTokenAuthentic(serviceUser, token)) {
            MetricsGatewayConfiguration.LOGGER.info("Token was not verified as authentic");
            return Optional.empty();
        }
        JWTClaimsSet claims;
        try {
            claims = SignedJWT.parse(token).getJWTClaimsSet();
        } catch (ParseException e) {
            MetricsGatewayConfiguration.LOGGER.error("Error parsing a valid gateway token", e);
            return Optional.empty();
        }

        // The built-in checks run before the caller's predicates, and the first one that fails
        // stops the loop with an empty result and no log entry.
        for (Predicate<JWTClaimsSet> predicate : combine(m_claimsChecks, predicates)) {
            if (!predicate.test(claims)) {
                return Optional.empty();
            }
        }

        return Optional.of(claims);
    }

    JWTClaimsSet parseOrError(IAuthenticatedUser serviceUser, String token) {
        return parseClaims(serviceUser, token, null)
                .orElseThrow(() -> {
                    // Every failure, whether authenticity, parsing or a failed check, raises the
                    // same error code and message, so the caller cannot tell which step rejected
                    // the token.
                    return new AuthenticationException(MetricErrorCode.METRIC_INSUFFICIENT_PERMISSIONS,
                            "Token is not valid for this endpoint.");
                });
    }

    JWTClaimsSet parseOrError(IAuthenticatedUser serviceUser, String token,
            Collection<Predicate<JWTClaimsSet>> predicates) {
        return parseClaims(serviceUser, token, predicates)
                .orElseThrow(() -> {
                    return new AuthenticationException(MetricErrorCode.METRIC_INSUFFICIENT_PERMISSIONS,
                            "Token is not valid for this endpoint.");
                });
    }

    void assertTokenIsValid(IAuthenticatedUser serviceUser, String token) {
        parseOrError(serviceUser, token, null);
    }

    void assertTokenIsValid(IAuthenticatedUser serviceUser, String token,
            Collection<Predicate<JWTClaimsSet>> predicates) {
        parseOrError(serviceUser, token, predicates);
    }

    /**
     * Accepts null or empty inputs and always returns a new list, first items before second. For
     * example, the three built-in checks plus two caller predicates give five, in that order.
     */
    private static <T> List<T> combine(Collection<T> first, Collection<T> second) {
        List<T> combined = new ArrayList<>();
        if (first != null && !first.isEmpty()) {
            combined.addAll(first);
        }
        if (second != null && !second.isEmpty()) {
            combined.addAll(second);
        }
        return combined;
    }

    private static boolean isNotExpired(JWTClaimsSet claims) {
        // A token whose expiration time is exactly now still passes, because isAfter is false for
        // equal instants.
        return !Instant.now().isAfter(claims.getExpirationTime().toInstant());
    }

    private boolean isCorrectPod(JWTClaimsSet claims) {
        String podId = m_urlProvider.getBaseUrl();
        Object podClaim = claims.getClaim(POD_ID_CLAIM);
        // The pod claim must be present, and its string form must match this server's base URL,
        // ignoring case.
        return podClaim != null && StringUtils.equalsIgnoreCase(podClaim.toString(), podId);
    }
}
