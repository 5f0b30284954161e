/*
 * Decides whether SP-initiated single logout can be offered for one session by combining the
 * global switch with the stored configuration of the IdP that issued the session. The checks run
 * cheapest first, and the repository is consulted only after the switch and the issuer have
 * passed.
 */
package com.elverel.samlauthentication.shared;

import com.google.common.base.Strings;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.configuration.SAMLProviderConfigurationRepository;
import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.model.SAMLProviderConfiguration;
import com.elverel.samlauthentication.model.SAMLSessionInformation;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Single logout is available for a session when it is switched on, the session names its IdP, the
 * IdP is configured with a single logout endpoint, and this SP has a key to sign the request.
 */
@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class SAMLSingleLogoutAvailabilityService implements ISAMLSingleLogoutAvailabilityService {

    private final ISAMLConfiguration m_samlConfiguration;
    private final SAMLProviderConfigurationRepository m_samlProviderConfigurationRepository;

    @Autowired
    public SAMLSingleLogoutAvailabilityService(ISAMLConfiguration samlConfiguration,
                                               SAMLProviderConfigurationRepository samlProviderConfigurationRepository) {
        m_samlConfiguration = samlConfiguration;
        m_samlProviderConfigurationRepository = samlProviderConfigurationRepository;
    }

    @Override
    public boolean isSingleLogoutEnabled(@Nullable SAMLSessionInformation sessionInformation) {
        // A null session or an empty issuer gives no IdP to look up, so each of these returns
        // false without touching the repository.
        if (!m_samlConfiguration.isSingleLogoutEnabled() || sessionInformation == null
                || Strings.isNullOrEmpty(sessionInformation.getIssuer())) {
            return false;
        }
        // The issuer string is the lookup key, and a null result means no configuration is known
        // for that IdP.
        SAMLProviderConfiguration configuration =
                m_samlProviderConfigurationRepository.getSAMLProviderConfiguration(sessionInformation.getIssuer());
        // All three conditions must hold: a known IdP, a non-empty logout endpoint, and at least
        // one signing credential in this SP's registration, because the logout request has to be
        // signed.
        return configuration != null
                && !Strings.isNullOrEmpty(configuration.getIdPSingleLogoutEndpoint())
                && !configuration.getRegistration().getSigningCredentials().isEmpty();
    }
}
