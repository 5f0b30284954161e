/*
 * Immutable pairing of a relying-party registration with the single-logout endpoints of the
 * identity provider and of the service provider. Only the registration is checked, so either
 * endpoint may be null, and the getters pass that on to callers through their Nullable marks.
 */
package com.elverel.samlauthentication.model;

import com.elverel.samlauthentication.springsecurity.saml2.provider.service.registration.RelyingPartyRegistration;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.springframework.util.Assert;

@Immutable
public class SAMLProviderConfiguration {
  private final RelyingPartyRegistration m_registration;
  private final String m_idpSingleLogoutEndpoint;
  private final String m_spSingleLogoutEndpoint;

  public SAMLProviderConfiguration(RelyingPartyRegistration registration, @Nullable String idpSingleLogoutEndpoint,
      @Nullable String spSingleLogoutEndpoint) {
    // A null registration throws IllegalArgumentException here, so getRegistration never returns
    // null.
    Assert.notNull(registration, "Registration can't be null.");

    m_registration = registration;
    m_idpSingleLogoutEndpoint = idpSingleLogoutEndpoint;
    m_spSingleLogoutEndpoint = spSingleLogoutEndpoint;
  }

  @Nonnull
  public RelyingPartyRegistration getRegistration() {
    return m_registration;
  }

  @Nullable
  public String getIdPSingleLogoutEndpoint() {
    return m_idpSingleLogoutEndpoint;
  }

  @Nullable
  public String getSPSingleLogoutEndpoint() {
    return m_spSingleLogoutEndpoint;
  }
}
