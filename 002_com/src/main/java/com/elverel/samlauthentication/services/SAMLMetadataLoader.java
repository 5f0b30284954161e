/*
 * Reads service provider and identity provider settings from the SAML metadata XML files named in
 * the SAML configuration, plus the SP key and certificate files, and packages them into
 * SAMLSPConfiguration and SAMLIdPConfiguration objects. Each XML value is fetched by opening the
 * file again and evaluating one XPathUtils expression, so a file is read once per extracted field.
 * Missing required values raise IllegalArgumentException: the SP metadata path, the ACS URL, the
 * IdP SSO endpoint and at least one IdP signing certificate. SLO endpoints and IdP entity IDs are
 * returned without any emptiness check. The SP private key and certificate are optional and come
 * back as null when no path is configured.
 */
package com.elverel.samlauthentication.services;

import com.google.common.base.Strings;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.model.SAMLIdPConfiguration;
import com.elverel.samlauthentication.model.SAMLSPConfiguration;
import com.elverel.utils.xml.XPathUtils;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Makes sure the SAML metadata files are properly configured and extracts the relevant information from them such as
 * IdP Metadata and certificates
 */
@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class SAMLMetadataLoader {
  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLMetadataLoader.class);

  private final ISAMLConfiguration m_samlConfiguration;
  private final CertificateManager m_certificateManager;

  public SAMLMetadataLoader(ISAMLConfiguration samlConfiguration, CertificateManager certificateManager) {
    m_samlConfiguration = samlConfiguration;
    m_certificateManager = certificateManager;
  }

  /**
   * The SP entity ID comes from the server-wide configuration, not from the metadata file; only
   * the ACS URL and SLO endpoint are read from the file. The private key and certificate in the
   * result may be null.
   */
  @Nonnull
  public SAMLSPConfiguration loadSAMLSPConfiguration() {
    LOGGER.info("Loading local SAML SP configuration.");
    String spMetadataFilePath = m_samlConfiguration.getSAMLSPMetadataFilePath();
    if (Strings.isNullOrEmpty(spMetadataFilePath)) {
      throw new IllegalArgumentException("Error: No SP metadata file was found in the configuration!");
    }

    String entityID = m_samlConfiguration.getServerWideSAMLEntityId();

    String acsURL = extractACSURL(spMetadataFilePath);
    LOGGER.debug("Extracted the following ACS URL from the local SP config: " + acsURL);

    String sloURL = extractSLOEndpointForSP(spMetadataFilePath);
    LOGGER.debug("Extracted the following SLO endpoint from the local SP config: " + sloURL);

    PrivateKey privateKey = loadPrivateKey();
    X509Certificate certificate = loadCertificate();

    return new SAMLSPConfiguration(entityID, acsURL, sloURL, privateKey, certificate);
  }

  /**
   * The ACS URL is required, so null or empty fails the whole SP load.
   */
  private String extractACSURL(String spMetadataFilePath) {
    String acsURL =
      extractXPATHValue(spMetadataFilePath, XPathUtils.ExpressionType.SP_ACS_URL, String.class);

    if (Strings.isNullOrEmpty(acsURL)) {
      throw new IllegalArgumentException("A valid acsURL was not found in the SP configuration!");
    }

    return acsURL;
  }

  /**
   * Receives the SP metadata path despite the parameter name. There is no emptiness check, so a
   * missing SLO endpoint is passed on as whatever XPathUtils returns.
   */
  private String extractSLOEndpointForSP(String idPMetadataFilePath) {
    return extractXPATHValue(idPMetadataFilePath, XPathUtils.ExpressionType.SP_SLO_ENDPOINT, String.class);
  }

  /**
   * Any exception while loading is logged and swallowed, so a bad key file or wrong passphrase
   * yields null, just like an unset path. The passphrase is passed through even if it is null or
   * empty.
   */
  private PrivateKey loadPrivateKey() {
    try {
      String privateKeyFilePath = m_samlConfiguration.getSAMLSPPrivateKeyPath();
      String privateKeyPassphrase = m_samlConfiguration.getSAMLPrivateKeyPassphrase();
      if (!Strings.isNullOrEmpty(privateKeyFilePath)) {
        LOGGER.debug("Loading SP private key.");
        return m_certificateManager.loadPrivateKeyFromFile(privateKeyFilePath, privateKeyPassphrase);
      }

      LOGGER.info("No private key found in the SAML SP configuration.");
    } catch (Exception e) {
      LOGGER.error("Failed to load the SP private key from our SAML configuration.", e);
    }
    return null;
  }

  /**
   * Unlike loadPrivateKey there is no catch, so failures from loadCertificateFromFile reach the
   * caller.
   */
  private X509Certificate loadCertificate() {
    String certificateFilePath = m_samlConfiguration.getSAMLSPCertificatePath();
    if (!Strings.isNullOrEmpty(certificateFilePath)) {
      LOGGER.debug("Loading SP certificate from " + certificateFilePath);
      return m_certificateManager.loadCertificateFromFile(certificateFilePath);
    }

    LOGGER.info("No certificate found in the SAML SP configuration.");
    return null;
  }

  /**
   * The path is not checked for null or empty here; a bad path fails inside extractXPATHValue as
   * an IllegalArgumentException.
   */
  @Nonnull
  public SAMLIdPConfiguration loadServerWideSAMLIdPConfiguration() {
    LOGGER.info("Loading server-wide SAML IdP configuration.");
    String serverWideSAMLIdPMetadataFilePath = m_samlConfiguration.getServerWideSAMLIdPMetadataFilePath();
    return loadIdPMetadata(serverWideSAMLIdPMetadataFilePath);
  }

  /**
   * Same loading as the server-wide IdP; only the configured metadata path differs.
   */
  @Nonnull
  public SAMLIdPConfiguration loadSAMLServiceAsAnIdPConfiguration() {
    LOGGER.info("Loading site-specific SAML IdP configuration.");
    String siteSAMLServiceIdPMetadataFilePath = m_samlConfiguration.getSiteSAMLIdPMetadataFilePath();
    return loadIdPMetadata(siteSAMLServiceIdPMetadataFilePath);
  }

  /**
   * Fields are extracted in order: entity ID, SSO endpoint, SLO endpoint, certificates. The first
   * exception aborts the load.
   */
  private SAMLIdPConfiguration loadIdPMetadata(String metadataFilePath) {
    String entityID = extractEntityID(metadataFilePath);
    LOGGER.debug("Extracted the following EntityID from the IdP config metadata: " + entityID);

    String webSSOEndpoint = extractWebSSOEndpoint(metadataFilePath);
    LOGGER.debug("Extracted the following webSSOEndpoint from the IdP metadata xml: " + webSSOEndpoint);

    String sloEndpoint = extractSLOEndpointForIdP(metadataFilePath);
    LOGGER.debug("Extracted the following SLO endpoint from the IdP metadata xml: " + sloEndpoint);

    List<X509Certificate> verificationCertificates = extractVerificationCertificates(metadataFilePath);

    return new SAMLIdPConfiguration(entityID, webSSOEndpoint, sloEndpoint, verificationCertificates);
  }

  private String extractWebSSOEndpoint(String idPMetadataFilePath) {
    String webSSOEndpoint =
      extractXPATHValue(idPMetadataFilePath, XPathUtils.ExpressionType.IDP_SSO_ENDPOINT, String.class);

    if (Strings.isNullOrEmpty(webSSOEndpoint)) {
      throw new IllegalArgumentException(
        "A valid WebSSOEndpoint with POST-BINDING was not found in the IdP SAML metadata on: " +
        idPMetadataFilePath);
    }

    return webSSOEndpoint;
  }

  private String extractSLOEndpointForIdP(String idPMetadataFilePath) {
    return extractXPATHValue(idPMetadataFilePath, XPathUtils.ExpressionType.IDP_SLO_ENDPOINT, String.class);
  }

  /**
   * Blank entries are dropped before parsing. For example, metadata with two certificate values,
   * one empty, yields one certificate. The empty-list exception thrown inside the try is caught
   * below and wrapped again, so callers see the "Failed to extract" message with the original as
   * its cause. A null list from XPathUtils is wrapped the same way.
   */
  private List<X509Certificate> extractVerificationCertificates(String idPMetadataFilePath) {
    try {
      @SuppressWarnings("unchecked")
      List<String> certificateContents =
        extractXPATHValue(idPMetadataFilePath, XPathUtils.ExpressionType.IDP_SIGNING_CERTIFICATE, List.class);

      LOGGER.debug("Loading verification certificates from the IdP metadata xml.");
      List<X509Certificate> certificates =
        certificateContents.stream()
                           .filter(x -> !Strings.isNullOrEmpty(x))
                           .map(cert -> m_certificateManager.loadCertificateFromString(cert))
                           .collect(Collectors.toList());

      if (certificates.isEmpty()) {
        LOGGER.error("No certificate was found in the SAML IdP metadata on " + idPMetadataFilePath);
        throw new IllegalArgumentException(
          "IdP configuration for " + idPMetadataFilePath + " has no verification certificates.");
      }

      return certificates;
    } catch (Exception e) {
      LOGGER.error("Failed to load the IdP certificate from the metadata on " + idPMetadataFilePath, e);
      throw new IllegalArgumentException("Failed to extract IdP verification certificate for " +
                                         idPMetadataFilePath, e);
    }
  }

  private String extractEntityID(String metadataFilePath) {
    return extractXPATHValue(metadataFilePath, XPathUtils.ExpressionType.ENTITY_ID, String.class);
  }

  /**
   * Any failure, such as a missing file or unreadable XML, becomes an IllegalArgumentException.
   * XPathUtils' cast to T is unchecked because of erasure: if clazz does not match what it returns
   * for the expression, the ClassCastException appears at the caller's use of the value, not here.
   */
  private <T> T extractXPATHValue(String metadataFilePath, XPathUtils.ExpressionType expression, Class<T> clazz) {
    // try-with-resources closes the stream whether the XPath evaluation returns or throws.
    try (InputStream inputStream = Files.newInputStream(Paths.get(metadataFilePath))) {
      return XPathUtils.getXPathValueFromStream(inputStream, expression, clazz);
    } catch (Exception e) {
      LOGGER.error("Failed to read the metadata file " + metadataFilePath, e);
      throw new IllegalArgumentException("Failed to read the metadata file " + metadataFilePath, e);
    }
  }
}
