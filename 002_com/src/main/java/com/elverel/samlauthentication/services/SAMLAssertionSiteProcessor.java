package com.elverel.samlauthentication.services;

import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.model.SAMLAssertionAttributes;
import com.elverel.samlauthentication.model.SAMLRelayStateParameters;

import java.util.Optional;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Determines the target site from the Assertion Attributes and Relay State Parameters.
 */
@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class SAMLAssertionSiteProcessor {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(SAMLAssertionSiteProcessor.class);

    private IAuthenticationConfigurationService m_authenticationConfigurationService;
    private ISiteService m_siteService;

    /**
     * SAMLAssertionSiteProcessor constructor
     *
     * @param authenticationConfigurationService the authentication configuration service
     * @param siteService the site service
     */
    public SAMLAssertionSiteProcessor(IAuthenticationConfigurationService authenticationConfigurationService,
                                      ISiteService siteService) {
        m_authenticationConfigurationService = authenticationConfigurationService;
        m_siteService = siteService;
    }

    /**
     * Return the name of the target site, if found.
     *
     * Priority as follows:
     * 1. 'siteId' attribute in the SAML Assertion attributes: used when site SAML is enabled,
     *    Tableau ID is not supported and the assertion was issued by the configured SAML
     *    service entity. In that case the attribute is required.
     * 2. 'target_site' key in the decoded RelayState.
     * 3. 'targetSiteId' attribute in the SAML Assertion attributes, if such a site exists.
     *
     * @param assertionAttributes the assertion attributes
     * @param relayStateParameters the relay state parameters
     * @param samlAssertionIssuer the saml assertion issuer
     * @return a optional of target site
     */
    @Nonnull
    public Optional<String> getTargetSite(SAMLAssertionAttributes assertionAttributes, SAMLRelayStateParameters relayStateParameters, String samlAssertionIssuer) {
        // The 'siteId' rule applies only when site SAML is on and Tableau ID is off. Otherwise the
        // whole block is skipped and resolution starts at the RelayState.
        boolean isSiteIdAttributeRequired = m_authenticationConfigurationService.isSiteSAMLEnabled()
                && !m_authenticationConfigurationService.isTableauIdSupported();


        // When the assertion was issued by the configured SAML service entity, the site must be
        // given by the 'siteId' attribute; without it the user cannot be logged in to any site.
        if (isSiteIdAttributeRequired) {
            String samlServiceEntityId = m_authenticationConfigurationService.getSamlServiceEntityId();
            // A null or different issuer does not match. Such assertions skip the 'siteId'
            // requirement and fall through to the RelayState and 'targetSiteId' steps.
            if (samlServiceEntityId.equals(samlAssertionIssuer)) {
                if (assertionAttributes.getSiteIdAttribute() == null) {
                    throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Site Id Attribute is not present in the response. User will not be able to login to Tableau Server.");
                }

                // Unlike the 'targetSiteId' lookup below, a NotFoundException is not caught here.
                // An unknown 'siteId' therefore propagates to the caller instead of yielding an
                // empty result.
                ISite site = m_siteService.getSiteByLuid(assertionAttributes.getSiteIdAttribute());
                LOGGER.debug("Target site '" + site.getUrlNamespace() + "' was determined based on the provided SAML Attribute 'siteId'");
                return Optional.of(site.getUrlNamespace());
            }
        }

        String targetSite = relayStateParameters.getTargetSiteNamespace();
        // Both null and "" count as absent, but a whitespace-only namespace is returned as it is.
        if (!StringUtils.isEmpty(targetSite)) {
            LOGGER.debug("Target site '" + targetSite + "' was found in decoded RelayState under key 'target_site'");
            return Optional.of(targetSite);
        }

        // Fall back to the 'targetSiteId' attribute; an unknown site yields no target site.
        if (assertionAttributes.getTargetSiteLuid() != null) {
            try {
                ISite site = m_siteService.getSiteByLuid(assertionAttributes.getTargetSiteLuid());
                LOGGER.debug("Target site '" + site.getUrlNamespace() + "' was determined based on the provided SAML Attribute 'targetSiteId'");

                return Optional.of(site.getUrlNamespace());

            } catch (NotFoundException e) {
                LOGGER.warn("Target site luid '" + assertionAttributes.getTargetSiteLuid() + "' was found in SAML attribute values but no such site exists");
                // An unknown 'targetSiteId' ends the search with empty rather than being an error.
                return Optional.empty();
            }
        }

        // Empty means no step produced a site, and the caller decides what that implies.
        return Optional.empty();
    }
}
