package com.elverel.domain.site;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import java.util.List;

/**
 * Provides access to SAML related configuration parameters.
 */
public interface ISiteSAMLConfiguration {


  /**
   * Get the service provider entity id for this auth domain.
   */
  String getServiceProviderEntityId();

  /**
   * Get the assertion consumer service url for this auth domain.
   */
  String getAcsUrl();

  /**
   * Get the login url to test SAML auth domains.
   */
  String getTestLoginUrl();

  /**
   * Get the metadata url where cert can be found.
   */
  String getCertificateUrl();

  /**
   * Is SAML enabled.
   */
  boolean isEnabled();

  /**
   * Get the entityId associated with the IdentityProvider.
   */
  String getIdentityProviderEntityId();

  /**
   * Get the authentication domain ID.
   */
  String getAuthenticationDomainId();

  /**
   * Get the IDP HTTP redirect URL.
   */
  String getSsoServiceURL();

  /**
   * Get attribute mapping information.
   */
  ISiteSAMLAttributeMapping getAttributeMapping();

  /**
   * Indicates whether this identity provider supports single logout.
   * The return value is null when SAML has not yet been configured.
   */
  Boolean isSingleLogoutSupported();

  List<String> getIdpCertificates();

  SiteUserAuthSetting getAuthSettingForEmbeddedViews();

  boolean isAllowEmbeddedAuthentication();
}
