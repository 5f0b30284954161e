/*
 * Turns the attributes pulled from a SAML assertion into the SAMLUserInformation used for login. A
 * missing username stops the process at once. The auth user ID is taken only in SaaS mode. Next a
 * domain is chosen: the default domain, the assertion's own domain, or none. Unless local
 * authentication is on, that domain and the username go to the system user service to build a
 * fully qualified name. Display name, email and single-logout support are copied from the
 * assertion unchanged.
 */
package com.elverel.samlauthentication.services;

import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.UserIdentity;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.model.SAMLAssertionAttributes;
import com.elverel.samlauthentication.model.SAMLUserInformation;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.stereotype.Component;

@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class SAMLAssertionUserInformationProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(SAMLAssertionUserInformationProcessor.class);


    private final ISAMLConfiguration m_samlConfiguration;
    private final IAuthenticationConfigurationService m_authenticationConfigService;

    private final ISystemUserService m_systemUserService;

    public SAMLAssertionUserInformationProcessor(ISAMLConfiguration samlConfiguration, IAuthenticationConfigurationService authenticationConfigurationService, ISystemUserService systemUserService) {
        m_samlConfiguration = samlConfiguration;
        m_authenticationConfigService = authenticationConfigurationService;
        m_systemUserService = systemUserService;
    }

    /**
     * Get the User Information from the provided assertion attributes.
     *
     * @param assertionAttributes the extracted SAML assertion attributes.
     * @return the {@link SAMLUserInformation} for the current user.
     * @throws AuthenticationServiceException if required information is missing.
     */
    @Nonnull
    public SAMLUserInformation createFrom(SAMLAssertionAttributes assertionAttributes) {
        // Only a null username is rejected here; an empty string passes through. The error names
        // the configured username attribute so the IdP's attribute mapping can be checked.
        String username = assertionAttributes.getUsername();
        if (username == null) {
            throw new AuthenticationServiceException("Incoming SAML message has no valid value for "
                    + m_samlConfiguration.getUsernameAttribute() + " attribute. Please verify ServiceProvider configuration in Identity Provider.");
        }

        // Outside SaaS the auth user ID stays null even when the assertion carries one.
        String authUserId = null;
        if (m_samlConfiguration.isSaaS()) {
            authUserId = assertionAttributes.getAuthUserId();
        }

        String defaultDomain = m_authenticationConfigService.getDefaultDomainName();
        String domain = assertionAttributes.getDomain();
        // The branches are checked in order. An explicit request from the IdP always wins. Next, a
        // blank domain gets the default, but only when a domain attribute is configured. Otherwise
        // the assertion's value is kept, and it may be blank or null when no domain attribute is
        // configured.
        if (assertionAttributes.shouldUseDefaultDomainString()) {
            domain = defaultDomain;
            LOGGER.debug("Considering default domain " + domain +
                    " for SAML login as idp requested it for username " + username);
        } else if (StringUtils.isBlank(domain)
                && StringUtils.isNotBlank(m_samlConfiguration.getDomainAttribute())) {
            domain = defaultDomain;
            LOGGER.debug("Considering default domain " + domain +
                    " for SAML login as passed in domain was empty for username " + username);
        } else {
            LOGGER.debug("Considering domain " + domain + " extracted from " +
                    m_samlConfiguration.getDomainAttribute() + " in saml response for username " +
                    username);
        }

        // build user name
        String fqUsername = username;
        // With local authentication the raw username is used as the fully qualified name and no
        // domain is applied.
        if (!m_authenticationConfigService.isLocalAuth()) {
            // Example: username "alice" with domain "corp" gives an identity with domain "corp"
            // and user "alice". If the domain is blank, the username string is split instead, with
            // the default domain passed in for the split.
            UserIdentity modifiedUser = StringUtils.isNotBlank(domain) ? new UserIdentity("", domain, username)
                    : m_systemUserService.splitUsernameDomainString(username, defaultDomain);

            // The domain came from splitting the username only when no domain was chosen above, so
            // this log line reports what the split produced.
            if (StringUtils.isBlank(domain)) {
                LOGGER.info("Using domain " + modifiedUser.getDomain() +
                                " extracted from " + m_samlConfiguration.getUsernameAttribute() +
                                " in saml response for username " + username);
            }
            fqUsername = m_systemUserService.getFullyQualifiedName(modifiedUser.getDomain(), modifiedUser.getUserName());
        }
        LOGGER.info("Using fully qualified username " + fqUsername + " from saml response");

        String displayName = assertionAttributes.getDisplayName();
        String email = assertionAttributes.getEmail();
        boolean isSingleLogoutSupported = assertionAttributes.isLogoutSupported();

        return new SAMLUserInformation(fqUsername, authUserId, displayName, email, isSingleLogoutSupported);
    }
}
