/*
 * Holds the service provider's own SAML settings: its entity ID, its assertion consumer service
 * URL, an optional single-logout URL, and an optional signing key with its certificate. The entity
 * ID and ACS URL are required and are checked at construction. The other three may each be null on
 * their own, because the constructor does not require the key and certificate to be given
 * together.
 */
package com.elverel.samlauthentication.model;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.util.Assert;

public class SAMLSPConfiguration {
  private final String m_entityId;
  private final String m_acsURL;
  private final String m_sloURL;
  private final PrivateKey m_signingKey;
  private final X509Certificate m_signingCert;

  public SAMLSPConfiguration(@Nonnull String entityId,
      @Nonnull String acsURL,
      @Nullable String sloURL,
      @Nullable PrivateKey signingKey,
      @Nullable X509Certificate signingCert) {
    Assert.notNull(entityId, "EntityId is required for a valid SP Config!");
    Assert.notNull(acsURL, "ACS URL is required for a valid SP Config!");

    m_entityId = entityId;
    m_acsURL = acsURL;
    m_sloURL = sloURL;
    m_signingKey = signingKey;
    m_signingCert = signingCert;
  }

  @Nonnull
  public String getEntityId() {
    return m_entityId;
  }

  @Nonnull
  public String getACSURL() {
    return m_acsURL;
  }

  @Nullable
  public String getSLOURL() {
    return m_sloURL;
  }

  @Nullable
  public PrivateKey getSigningKey() {
    return m_signingKey;
  }

  @Nullable
  public X509Certificate getSigningCert() {
    return m_signingCert;
  }
}
