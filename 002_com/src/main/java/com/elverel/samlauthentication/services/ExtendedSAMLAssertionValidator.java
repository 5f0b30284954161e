package com.elverel.samlauthentication.services;

import com.google.common.collect.Sets;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.stereotype.Component;

/**
 * Registered only when SAML is enabled. It adds age and authentication-context checks on top of
 * the standard assertion validation.
 */
@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class ExtendedSAMLAssertionValidator {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExtendedSAMLAssertionValidator.class);

	private final ISAMLConfiguration m_samlConfiguration;

	public ExtendedSAMLAssertionValidator(ISAMLConfiguration samlConfiguration) {
		m_samlConfiguration = samlConfiguration;
	}

	/**
	 * Returns the site roles to withhold from this sign-in, or an empty set. Expired timestamps
	 * throw CredentialsExpiredException and a missing required context can throw
	 * LoginFailedException.
	 */
	@Nonnull
	public Set<SiteRole> validate(Assertion assertion) {

		// An issue instant too far in the future also fails. A maximum of -1 lifts only the age
		// limit.
		if (!isDateTimeSkewValid(m_samlConfiguration.getSAMLMaxAssertionTime(), assertion.getIssueInstant())) {
			throw new CredentialsExpiredException("Assertion is too old to be used, value can be customized by setting maxAssertionTime value " + assertion.getIssueInstant());
		}

		// Every statement must pass; one stale statement rejects the whole assertion. A statement
		// with no SessionNotOnOrAfter has no session expiry check.
		for (AuthnStatement statement : assertion.getAuthnStatements()) {
			if (!isDateTimeSkewValid(m_samlConfiguration.getSAMLMaxAuthenticationAge(), statement.getAuthnInstant())) {
				throw new CredentialsExpiredException("Authentication statement is too old to be used with value " + statement.getAuthnInstant());
			}
			if ((statement.getSessionNotOnOrAfter() != null) && statement.getSessionNotOnOrAfter().isBeforeNow()) {
				throw new CredentialsExpiredException("Authentication session is not valid on or after " + statement.getSessionNotOnOrAfter());
			}
		}
		return validateContextClassRef(assertion);
	}

	/**
	 * Checks that current time is inside [target - clockSkew, target + maximumAcceptableSecondsPassed + clockSkew]
	 *
	 * @param maximumAcceptableSecondsPassed maximum value for a target to be considered still valid, or -1 if no maximum.
	 * @param target                         the target object
	 * @return true if the target can still be accepted
	 */
	private boolean isDateTimeSkewValid(long maximumAcceptableSecondsPassed, DateTime target) {
		// Skew is configured in seconds. Example: with skew 60 and maximum 300, a target is
		// accepted when it is later than now minus 360s and no later than now plus 60s.
		long clockSkewInMillis = Duration.ofSeconds(m_samlConfiguration.getSAMLResponseSkew()).toMillis();
		long currentTime = System.currentTimeMillis();

		long latestValidTimeInMillis = currentTime + clockSkewInMillis;
		if (target.isAfter(latestValidTimeInMillis)) {
			return false;
		} else if (maximumAcceptableSecondsPassed == -1) {
			return true;
		}

		long maximumAcceptableMillisPassed = Duration.ofSeconds(maximumAcceptableSecondsPassed).toMillis();
		long earliestValidTimeInMillis = currentTime - maximumAcceptableMillisPassed - clockSkewInMillis;
		return target.isAfter(earliestValidTimeInMillis);
	}

	/**
	 * If required authentication contexts are specified via configuration and any of them are not asserted as
	 * having been used, return the SupportUser role as blocklisted in SaaS, otherwise throw an exception.
	 * <p>
	 * No authentication contexts are specified, never throw exception.
	 */
	private Set<SiteRole> validateContextClassRef(Assertion assertion) {

		// Site-specific SAML outside SaaS skips the authncontext check
		if (m_samlConfiguration.isSiteSpecificSAMLEnabled() && !m_samlConfiguration.isSaaS()) {
			return Collections.emptySet();
		}

		// The context check is still made in SaaS with site-specific SAML; only a failure is
		// handled differently.
		boolean isRequestedAuthnContextUsed = isRequestedAuthnContextUsedByIdp(assertion);
		if (!isRequestedAuthnContextUsed) {

			if (m_samlConfiguration.isSaaS()) {
				// In SaaS, sign-in continues but the SupportUser role is blocklisted
				LOGGER.debug("Excluding SupportUser role from this sign in attempt");
				return Sets.newHashSet(SiteRole.SUPPORT_USER);
			} else {
				LOGGER.error("Required authncontext was not found in the assertion, rejecting sign in attempt.");
				throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Configured authncontexts were not used as authentication methods by IdP.");
			}
		}

		// Return empty role set as no blocklisting is done due to authncontext
		return Collections.emptySet();
	}

	private boolean isRequestedAuthnContextUsedByIdp(Assertion assertion) {
		// If no contexts are configured, every assertion passes this check.
		Set<String> acceptableAuthnContexts = m_samlConfiguration.getAuthnContexts();
		if (acceptableAuthnContexts.isEmpty()) {
			LOGGER.debug("Authentication method is not specified via configuration specifying authncontexts.");
			return true;
		}

		List<AuthnStatement> authnStatements = assertion.getAuthnStatements();

		// With contexts configured, an assertion with no statements fails.
		if (authnStatements.isEmpty() && !acceptableAuthnContexts.isEmpty()) {
			LOGGER.debug("Authentication method specified but no AuthnContext returned.");
			return false;
		}

		// Every statement must name a configured class ref; one missing or unlisted ref fails the
		// check.
		for (AuthnStatement authnStatement : authnStatements) {

			AuthnContextClassRef authnContextClassRef = authnStatement.getAuthnContext().getAuthnContextClassRef();
			if (authnContextClassRef == null || !acceptableAuthnContexts.contains(authnContextClassRef
					.getAuthnContextClassRef())) {

				LOGGER.debug("Specified authentication methods were not used in at least one context.");
				return false;
			}
		}
		return true;
	}
}
