/*
 * Holds the message keys attached to SAML configuration and validation exceptions, so each kind of
 * failure can be mapped to its own message text.
 */
package com.elverel.installer.saml;

/**
 * Class containing all message keys used when SAML validation fails.
 */
public class SamlValidationErrorMessageKeys {
  /**
   * Used by SamlConfiguration with two arguments: the kind of size and the property name.
   */
  public static String SAML_MINIMUM_SIZE_MALFORMED_IN_CONFIG =
      "upgrader.verify_saml_minimum_size_malformed_in_config";
  public static String SAML_CFS_ERROR = "upgrader.verify_saml_cfs_error";
  public static String SAML_IDP_METADATA_CERTS_SIGNED_INCORRECTLY =
      "upgrader.verify_saml_idp_metadata_certs_signed_incorrectly";
  /**
   * The size keys receive two arguments: the size found and the minimum allowed.
   */
  public static String SAML_CERT_FILE_INVALID_KEY_SIZE =
      "upgrader.verify_saml_cert_file_invalid_key_size";
  public static String SAML_CERT_FILE_INVALID_CURVE_SIZE =
      "upgrader.verify_saml_cert_file_invalid_curve_size";
  public static String SAML_CERTIFICATE_ERROR = "upgrader.verify_saml_certificate_error";
  public static String SAML_PRIVATE_KEY_ERROR = "upgrader.verify_saml_private_key_error";
  public static String SAML_KEY_FILE_INVALID_KEY_SIZE =
      "upgrader.verify_saml_key_file_invalid_key_size";
  public static String SAML_KEY_FILE_INVALID_CURVE_SIZE =
      "upgrader.verify_saml_key_file_invalid_curve_size";
  /**
   * Used when a certificate file's digest algorithm is blocklisted; IdP metadata certificates use
   * their own key above.
   */
  public static String SAML_CERT_FILE_SIGNED_INCORRECTLY =
      "upgrader.verify_saml_cert_file_signed_incorrectly";
  /**
   * Catch-all keys for failures that match no more specific exception type, one per validated
   * input.
   */
  public static String SAML_UNEXPECTED_EXCEPTION_IDP_CERT =
      "upgrader.verify_saml_unexpected_exception_idp_cert";
  public static String SAML_UNEXPECTED_EXCEPTION_PRIVATE_KEY =
      "upgrader.verify_saml_unexpected_exception_private_key";
  public static String SAML_UNEXPECTED_EXCEPTION_CERT_FILE =
      "upgrader.verify_saml_unexpected_exception_cert_file";
}
