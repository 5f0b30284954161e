/*
 * Reads SAML settings from an IConfiguration once, at construction: the key passphrase, a set of
 * lower-cased digest algorithm names to block, and the minimum RSA key and elliptic curve sizes.
 * The constructor calls populateAndValidate, so a built instance holds parsed values. A malformed
 * size stops construction with a SamlConfigurationException that carries a message key and
 * arguments. The getters only return the stored fields. isSamlEnabled is a separate static check
 * that reads the enabled flag straight from the configuration.
 */
package com.elverel.installer.saml;

import static com.elverel.installer.saml.SamlValidationErrorMessageKeys.SAML_MINIMUM_SIZE_MALFORMED_IN_CONFIG;

import com.google.common.collect.ImmutableSet;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for reading the SAML configuration
 */
public class SamlConfiguration {
  /**
   * Property keys looked up in the configuration; the two size keys are also passed as message
   * arguments so the error can name the setting at fault.
   */
  public static final String WGSERVER_SAML_ENABLED = "wgserver.saml.enabled";
  public static final String WGSERVER_SAML_KEY_PASSPHRASE = "wgserver.saml.key.passphrase";
  public static final String WGSERVER_SAML_BLOCKLISTED_DIGEST_ALGORITHMS =
      "wgserver.saml.blocklisted_digest_algorithms";
  public static final String WGSERVER_SAML_MIN_ALLOWED_RSA_KEY_SIZE =
      "wgserver.saml.min_allowed.rsa_key_size";
  public static final String WGSERVER_SAML_MIN_ALLOWED_ELLIPTIC_CURVE_SIZE =
      "wgserver.saml.min_allowed.elliptic_curve_size";

  private static final String CONFIG_VALIDATION_FAILED = "Configuration validation failed";
  private static final Logger LOGGER = LoggerFactory.getLogger(SamlConfiguration.class);
  /**
   * Source of every property read by populateAndValidate and its helpers.
   */
  private final IConfiguration m_newVersionConfig;
  private String m_passphrase;
  private Set<String> m_blocklistedCertAlgorithms;
  private int m_minAllowedRsaKeySize;
  private int m_minAllowedEllipticCurveSize;

  public SamlConfiguration(IConfiguration newVersionConfig) throws SamlConfigurationException {
    m_newVersionConfig = newVersionConfig;

    populateAndValidate();
  }

  public static boolean isSamlEnabled(IConfiguration newVersionConfig) {
    String enabled = newVersionConfig.getProperty(WGSERVER_SAML_ENABLED);
    if (enabled == null) {
      return false;
    }

    // A missing flag means disabled; parseBoolean returns true only for "true" in any letter case,
    // so values such as "yes" or "1" also count as disabled.
    return Boolean.parseBoolean(enabled);
  }

  public String getPassphrase() {
    return m_passphrase;
  }

  public int getMinAllowedRsaKeySize() {
    return m_minAllowedRsaKeySize;
  }

  public int getMinAllowedEllipticCurveSize() {
    return m_minAllowedEllipticCurveSize;
  }

  public Set<String> getBlocklistedCertAlgorithms() {
    return m_blocklistedCertAlgorithms;
  }

  private void populateAndValidate() throws SamlConfigurationException {
    m_passphrase = m_newVersionConfig.getProperty(WGSERVER_SAML_KEY_PASSPHRASE);
    // A passphrase written as the word null, in any letter case, is stored as null, the same as a
    // missing property; any other value, blank included, is kept as is.
    if (m_passphrase != null
        && !m_passphrase.trim().isEmpty()
        && m_passphrase.equalsIgnoreCase("null")) {
      m_passphrase = null;
    }

    m_blocklistedCertAlgorithms = populateBlocklistedAlgorithms();

    String minAllowedRsaKeySize = populateMinAllowedRsaKeySize();
    // A missing minimum becomes 0; the same default applies to the elliptic curve size below.
    if (minAllowedRsaKeySize == null) {
      LOGGER.info("Minimum RSA key size is missing from configuration, defaulting to 0.");
      m_minAllowedRsaKeySize = 0;
    } else {
      try {
        // parseInt does not trim, so "2048" gives 2048 while " 2048" or "2k" throws and is turned
        // into a SamlConfigurationException.
        m_minAllowedRsaKeySize = Integer.parseInt(minAllowedRsaKeySize);
      } catch (NumberFormatException ex) {
        throw new SamlConfigurationException(CONFIG_VALIDATION_FAILED, ex)
            .setMessageKey(SAML_MINIMUM_SIZE_MALFORMED_IN_CONFIG)
            .setMessageArgs("RSA key", WGSERVER_SAML_MIN_ALLOWED_RSA_KEY_SIZE);
      }
    }

    String minAllowedEllipticCurveSize = populateMinAllowedEllipticCurveSize();
    if (minAllowedEllipticCurveSize == null) {
      LOGGER.info("Minimum elliptic curve size is missing from configuration, defaulting to 0.");
      m_minAllowedEllipticCurveSize = 0;
    } else {
      try {
        m_minAllowedEllipticCurveSize = Integer.parseInt(minAllowedEllipticCurveSize);
      } catch (NumberFormatException ex) {
        throw new SamlConfigurationException(CONFIG_VALIDATION_FAILED, ex)
            .setMessageKey(SAML_MINIMUM_SIZE_MALFORMED_IN_CONFIG)
            .setMessageArgs("elliptic curve", WGSERVER_SAML_MIN_ALLOWED_ELLIPTIC_CURVE_SIZE);
      }
    }
  }

  private Set<String> populateBlocklistedAlgorithms() {
    String blocklistedAlgorithms =
        m_newVersionConfig.getProperty(WGSERVER_SAML_BLOCKLISTED_DIGEST_ALGORITHMS);
    Set<String> results = new HashSet<>();
    // Example: " SHA1 , MD5" is lowered and trimmed to "sha1 , md5", then split on commas with any
    // surrounding spaces into {"sha1", "md5"}; a trailing comma adds nothing because split drops
    // trailing empty strings.
    if (StringUtils.isNotEmpty(blocklistedAlgorithms)) {
      // Algorithm names are kept in lower case
      blocklistedAlgorithms = blocklistedAlgorithms.toLowerCase(Locale.ENGLISH).trim();
      results =
          ImmutableSet.copyOf(Arrays.asList(blocklistedAlgorithms.split("\\s*,\\s*")));
    }

    // A missing or empty property yields an empty mutable HashSet; otherwise the returned set is
    // immutable.
    return results;
  }

  private String populateMinAllowedRsaKeySize() {
    return m_newVersionConfig.getProperty(WGSERVER_SAML_MIN_ALLOWED_RSA_KEY_SIZE);
  }

  private String populateMinAllowedEllipticCurveSize() {
    return m_newVersionConfig.getProperty(WGSERVER_SAML_MIN_ALLOWED_ELLIPTIC_CURVE_SIZE);
  }
}
