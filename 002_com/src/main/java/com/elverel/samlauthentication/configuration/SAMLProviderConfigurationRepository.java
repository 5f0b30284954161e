/*
 * Keeps SAML provider configurations in memory, keyed by the lowercased IdP entity ID, along with
 * a separate default provider slot. Writes go through package-private methods used by the
 * configuration factory, while public reads look up providers case-insensitively or list every
 * registration.
 */
package com.elverel.samlauthentication.configuration;

import com.elverel.samlauthentication.model.SAMLProviderConfiguration;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.registration.RelyingPartyRegistration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class SAMLProviderConfigurationRepository 
{

    private final Map<String, SAMLProviderConfiguration> m_registrations = new HashMap<>();
    private SAMLProviderConfiguration m_defaultProviderConfiguration;

    void addSAMLProviderConfiguration(SAMLProviderConfiguration configuration)
    {
        // Because keys are lowercased, a second provider whose entity ID differs only in case
        // replaces the first.
        m_registrations.put(configuration.getRegistration().getProviderDetails().getEntityId().toLowerCase(),configuration);
    }

    void setDefaultProviderConfiguration(SAMLProviderConfiguration configuration)
    {
        m_defaultProviderConfiguration = configuration;
    }

    @Nullable
    public SAMLProviderConfiguration getSAMLProviderConfiguration(String idPEntityId)
    {
        // Lowercasing the argument makes lookups case-insensitive; an unknown ID returns null, and
        // a null ID throws NullPointerException.
        return m_registrations.get(idPEntityId.toLowerCase());
    }

    @Nullable
    public SAMLProviderConfiguration getDefaultProviderConfiguration(){
        return m_defaultProviderConfiguration;
    }

    @Nonnull
    public Set<RelyingPartyRegistration> getAllRegistrations()
    {
        // Builds a new set on each call from the stored configurations; it is empty when no
        // provider was added.
        return m_registrations.values().stream().map(x -> x.getRegistration()).collect(Collectors.toSet());
    }
    
}
