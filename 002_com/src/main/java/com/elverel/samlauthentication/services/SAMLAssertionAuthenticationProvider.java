/*
 * Turns an already validated SAML assertion into a signed-in user and a Spring Security
 * Authentication. The entry point extracts the assertion attributes and resolves the user identity
 * and then the target site, handing each to the log setup filter. It then signs the user in
 * through the login service with the caller's blocklisted roles. In SaaS it next syncs the display
 * name within the user's site, and when the IdP supports single logout it stores session data from
 * the assertion. Failures in the sync or the session storage are logged rather than thrown, so
 * neither undoes a login that already succeeded. Errors from attribute extraction, site resolution
 * or login reach the caller.
 */
package com.elverel.samlauthentication.services;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteLimitedView;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.auth.ILoginAppService;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.domain.user.exceptions.AmbiguousSiteException;
import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.filters.SAMLLog4jSetupFilter;
import com.elverel.samlauthentication.model.SAMLAssertionAttributes;
import com.elverel.samlauthentication.model.SAMLProcessingContext;
import com.elverel.samlauthentication.model.SAMLProcessingContextHolder;
import com.elverel.samlauthentication.model.SAMLRelayStateParameters;
import com.elverel.samlauthentication.model.SAMLSessionInformation;
import com.elverel.samlauthentication.model.SAMLUserInformation;
import com.elverel.samlauthentication.model.TableauAuthenticationToken;

import java.util.Optional;
import java.util.Set;

import org.opensaml.saml.saml2.core.Assertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class SAMLAssertionAuthenticationProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(SAMLAssertionAuthenticationProvider.class);

	private final ISAMLConfiguration m_samlConfiguration;
	private final ILoginAppService m_loginAppService;
	private final ISiteService m_siteService;
	private final IAuthorizationService m_authorizationService;
	private final IUserManagementService m_userManagementService;
	private final SAMLAssertionUserInformationProcessor m_samlAssertionUserInformationProcessor;
	private final SAMLAssertionSiteProcessor m_samlAssertionSiteProcessor;
	private final SAMLSessionInformationService m_samlSessionInformationService;
	private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

	public SAMLAssertionAuthenticationProvider(ISAMLConfiguration samlConfiguration, ILoginAppService loginAppService,
											   ISiteService siteService, IAuthorizationService authorizationService,
											   IUserManagementService userManagementService, SAMLAssertionUserInformationProcessor samlAssertionUserInformationProcessor,
											   SAMLAssertionSiteProcessor samlAssertionSiteProcessor,
											   SAMLSessionInformationService samlSessionInformationService, ISingleSiteQueryHandler singleSiteQueryHandler) {
		m_samlConfiguration = samlConfiguration;
		m_loginAppService = loginAppService;
		m_siteService = siteService;
		m_authorizationService = authorizationService;
		m_userManagementService = userManagementService;
		m_samlAssertionUserInformationProcessor = samlAssertionUserInformationProcessor;
		m_samlAssertionSiteProcessor = samlAssertionSiteProcessor;
		m_samlSessionInformationService = samlSessionInformationService;
		m_singleSiteQueryHandler = singleSiteQueryHandler;
	}

	public Authentication processAssertion(Assertion validAssertion, Set<SiteRole> blocklistedSiteRoles) throws MissingDataException, AmbiguousSiteException {
		// The attributes are extracted once and shared by the user step and the site step below.
		SAMLAssertionAttributes assertionAttributes = SAMLAssertionAttributes.extractFrom(validAssertion, m_samlConfiguration);

		SAMLProcessingContext samlProcessingContext = SAMLProcessingContextHolder.getContext();

		SAMLUserInformation samlUserInformation = getUserInformation(assertionAttributes);
		// The user step runs first, so its name is already with the log filter while site
		// resolution runs, or if it fails.
		Optional<String> targetSite = getTargetSite(samlProcessingContext, validAssertion, assertionAttributes);

		LOGGER.info("SAML IDP login was successful, proceeding to create session for " + samlUserInformation + " on provided target site " + targetSite);

		IAuthenticatedUser loggedOnUser = login(samlUserInformation, targetSite, samlProcessingContext, blocklistedSiteRoles);

		// This runs only in SaaS, through the single-site query handler scoped to the signed-in
		// user's site id. The lambda returns null because the update yields no value.
		if (m_samlConfiguration.isSaaS()) {
			m_singleSiteQueryHandler.makeSingleSiteQuery(loggedOnUser.getSiteId(), () -> {
				updateUser(loggedOnUser, samlUserInformation);
				return null;
			});
		}

		// Session data is stored only when single logout is supported; otherwise nothing is stored
		// and the login still completes.
		if (samlUserInformation.isLogoutSupported()) {
			persistSessionInformation(loggedOnUser, validAssertion);
		} else {
			LOGGER.info("The IdP specified that Single Logout is not supported for this session.");
		}

		// The token carries the target site as resolved, which may be empty when no site was
		// chosen.
		return new TableauAuthenticationToken(loggedOnUser, targetSite);
	}

	private SAMLUserInformation getUserInformation(SAMLAssertionAttributes assertionAttributes) {
		SAMLUserInformation samlUserInformation = m_samlAssertionUserInformationProcessor.createFrom(assertionAttributes);
		SAMLLog4jSetupFilter.setPossibleUserName(samlUserInformation.getFullyQualifiedUsername());
		return samlUserInformation;
	}

	private Optional<String> getTargetSite(SAMLProcessingContext samlProcessingContext, Assertion assertion, SAMLAssertionAttributes assertionAttributes) {
		SAMLRelayStateParameters relayStateParameters = SAMLRelayStateParameters.createFrom(samlProcessingContext);
		// Besides the relay state and attributes, the assertion's issuer value is passed in; an
		// empty result sends login down the branch without a site.
		Optional<String> targetSite = m_samlAssertionSiteProcessor.getTargetSite(assertionAttributes, relayStateParameters, assertion.getIssuer().getValue());
		SAMLLog4jSetupFilter.setPossibleSiteName(targetSite);
		return targetSite;
	}

	private IAuthenticatedUser login(SAMLUserInformation samlUserInformation, Optional<String> targetSite, SAMLProcessingContext samlProcessingContext, Set<SiteRole> blockListedSiteRoles) throws MissingDataException, AmbiguousSiteException {
		// With a site, login uses the site name and catches a redirect to another pod. Without
		// one, the other ssoLogin overload is called with false and no redirect handling.
		if (targetSite.isPresent()) {
			try {
				return m_loginAppService.ssoLogin(null, samlUserInformation.getFullyQualifiedUsername(), samlUserInformation.getAuthUserId().orElse(null),
												  targetSite.get(), samlProcessingContext.getRemoteIPChain(), blockListedSiteRoles);

			} catch (RedirectToOtherPodException e) {
				// The helper returns the exception instead of throwing it, so the throw here makes
				// this branch end without a return value.
				throw performLegacyRedirectValidation(e, targetSite, samlUserInformation);
			}
		} else {
			return m_loginAppService.ssoLogin(null, samlUserInformation.getFullyQualifiedUsername(), samlUserInformation.getAuthUserId().orElse(null),
											  false, samlProcessingContext.getRemoteIPChain(), blockListedSiteRoles);
		}
	}

	/**
	 * Chooses the exception to throw when a login to the target site is redirected to another pod.
	 * <p>
	 * The redirect exception itself is returned if the site on the other pod is unknown or is the target site;
	 * otherwise the login fails with a site-not-found error.
	 *
	 * @param e                 the redirect exception caught
	 * @param targetSite        the site we are trying to log on
	 * @param samlUserInformation the federated identity information
	 * @return the exception to throw
	 */

	private DomainException performLegacyRedirectValidation(RedirectToOtherPodException e, Optional<String> targetSite, SAMLUserInformation samlUserInformation) {

		Optional<ISiteLimitedView> siteOnTheOtherPod = e.getSite();
		if (!siteOnTheOtherPod.isPresent()) {
			return e;
		}

		// This get() cannot fail because the only caller is the site branch of login. For target
		// sales: if the other pod's site namespace is also sales, the redirect propagates; if it
		// is marketing, the login fails with SITE_NOT_FOUND after the names are logged.
		if (targetSite.get().equals(siteOnTheOtherPod.get().getUrlNamespace())) {
			return e;
		}

		LOGGER.error("Unable to log in as '{}' to target site '{}', however, it may be possible to log in to site '{}' which is on another pod '{}'",
					 samlUserInformation.getFullyQualifiedUsername(), targetSite.get(), siteOnTheOtherPod.get().getUrlNamespace(), e.getRedirectURL());

		return new LoginFailedException(CommonErrorCode.SITE_NOT_FOUND, "Unable to log in to target site", e);
	}

	private void updateUser(IAuthenticatedUser loggedOnUser, SAMLUserInformation samlUserInformation) {
		LOGGER.debug("Updating user information for user " + samlUserInformation);

		ISite site = m_siteService.getSite(loggedOnUser);
		// The update runs as the site's service process user, not as the user who just signed in.
		IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());

		try {
			// Only the display name is supplied and the remaining arguments are null; a missing
			// display name is passed as null too.
			m_userManagementService.updateUser(serviceProcessUser, site.getUrlNamespace(), loggedOnUser.getUser()
					.getSystemUser()
					.getSystemUserId(), null, samlUserInformation.getDisplayName().orElse(null), null, null, null, null);

		} catch (Exception e) {
			// Any failure is logged and swallowed, so a failed sync never blocks the sign-in.
			LOGGER.warn("Unable to sync user's attributes (display name)", e);
		}
	}

	private void persistSessionInformation(IAuthenticatedUser user, Assertion assertion) {
		try {
			// Building the session record from the assertion and saving it both sit inside the
			// try, so a failure in either only disables single logout for this user.
			SAMLSessionInformation sessionInformation = new SAMLSessionInformation(assertion);
			m_samlSessionInformationService.saveSAMLSessionInformation(user, sessionInformation);
			LOGGER.debug("Single logout will be available for this user if the IdP supports it.");
		} catch (Exception e) {
			LOGGER.error("Failed to persist SAML session information for user", e);
			LOGGER.info("Single logout will not be possible for this user.");
		}
	}
}
