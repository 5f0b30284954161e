/*
 * Checks SAML certificates and private keys against limits taken from a SamlConfiguration. The
 * constructor turns the blocklisted digest algorithms into a certificate validator, turns the two
 * minimum sizes into key validators, and keeps the passphrase. Each public method hands those
 * lists to CertificateUtils or PrivateKeyUtils, which do the parsing and the checks. Any failure
 * is rethrown as a SamlValidationException whose message key tells which check failed; for size
 * failures it also carries the actual and minimum sizes. A method that returns normally means the
 * input passed.
 */
package com.elverel.installer.saml;

import static com.elverel.installer.saml.SamlValidationErrorMessageKeys.*;

import com.vallalor.certificates.CertificateUtils;
import com.vallalor.certificates.PrivateKeyUtils;
import com.vallalor.certificates.validation.exceptions.CertificateDigestBlocklistException;
import com.vallalor.certificates.validation.exceptions.EcdsaEllipticCurveSizeInvalidException;
import com.vallalor.certificates.validation.exceptions.RSAKeySizeInvalidException;
import com.vallalor.certificates.validators.CertificateValidator;
import com.vallalor.certificates.validators.KeyValidator;
import com.vallalor.certificates.validators.impl.CertificateDigestAlgorithmValidator;
import com.vallalor.certificates.validators.impl.EcdsaEllipticCurveSizeValidator;
import com.vallalor.certificates.validators.impl.RsaKeySizeValidator;
import com.elverel.utils.xml.XPathUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SAML certificate and private key validations.
 */
public class SamlValidation {
  /**
   * Exception messages, one per kind of input checked; the specific reason travels in the message
   * key set alongside.
   */
  private static final String IDP_VALIDATION_FAILED = "Identity provider certificate validation failed";
  private static final String KEY_VALIDATION_FAILED = "Private key validation failed";
  private static final String CERT_VALIDATION_FAILED = "Certificate validation failed";

  private final List<CertificateValidator> m_certificateValidators;
  private final List<KeyValidator> m_keyValidators;
  private final String m_passphrase;

  /**
   * All three validate methods share the same validator lists, so certificates and keys face
   * identical size limits.
   */
  public SamlValidation(SamlConfiguration samlConfiguration) {
    m_certificateValidators = buildCertValidator(samlConfiguration.getBlocklistedCertAlgorithms());
    m_keyValidators = buildKeyValidator(samlConfiguration.getMinAllowedRsaKeySize(),
        samlConfiguration.getMinAllowedEllipticCurveSize());
    m_passphrase = samlConfiguration.getPassphrase();
  }

  public void validateIdPCertificate(String idpMetadataFilename) throws SamlValidationException {
    try {
      // The metadata file is read twice, once per XPath expression, and the signing and encryption
      // certificate strings are merged into one set, so a certificate used for both is validated
      // once.
      Set<String> certsFromMetadata = extractCerts(idpMetadataFilename,
          XPathUtils.ExpressionType.IDP_SIGNING_CERTIFICATE);
      certsFromMetadata.addAll(
          extractCerts(idpMetadataFilename, XPathUtils.ExpressionType.IDP_ENCRYPTION_CERTIFICATE));
      // Validation stops at the first certificate that fails; the parsed certificate is discarded
      // because only a thrown exception matters here.
      for (String cert : certsFromMetadata) {
        CertificateUtils.getCertificateFromString(cert, m_certificateValidators, m_keyValidators);
      }
    } catch (CertificateException ex) {
      throw new SamlValidationException(IDP_VALIDATION_FAILED, ex)
          .setMessageKey(SAML_CERTIFICATE_ERROR);
    } catch (CertificateDigestBlocklistException ex) {
      throw new SamlValidationException(IDP_VALIDATION_FAILED, ex)
          .setMessageKey(SAML_IDP_METADATA_CERTS_SIGNED_INCORRECTLY);
    } catch (RSAKeySizeInvalidException ex) {
      // Size failures pass the found size and the configured minimum as message arguments, for
      // example 1024 and 2048 for a 1024-bit RSA key under a 2048 minimum.
      throw new SamlValidationException(IDP_VALIDATION_FAILED, ex)
          .setMessageKey(SAML_CERT_FILE_INVALID_KEY_SIZE)
          .setMessageArgs(ex.getKeySize(), ex.getMinAllowedKeySize());
    } catch (EcdsaEllipticCurveSizeInvalidException ex) {
      throw new SamlValidationException(IDP_VALIDATION_FAILED, ex)
          .setMessageKey(SAML_CERT_FILE_INVALID_CURVE_SIZE)
          .setMessageArgs(ex.getEllipticCurveSize(), ex.getMinAllowedEllipticCurveSize());
    } catch (Exception ex) {
      throw new SamlValidationException(IDP_VALIDATION_FAILED, ex)
          .setMessageKey(SAML_UNEXPECTED_EXCEPTION_IDP_CERT);
    }
  }

  public void validatePrivateKey(String keyFilename) throws SamlValidationException {
    try {
      // m_passphrase is null when the configuration has none or holds the word null; the key
      // validators apply the same size limits used for certificates.
      PrivateKeyUtils.getPrivateKeyFromFile(keyFilename, m_passphrase, m_keyValidators);
    } catch (KeyException ex) {
      throw new SamlValidationException(KEY_VALIDATION_FAILED, ex)
          .setMessageKey(SAML_PRIVATE_KEY_ERROR);
    } catch (RSAKeySizeInvalidException ex) {
      throw new SamlValidationException(KEY_VALIDATION_FAILED, ex)
          .setMessageKey(SAML_KEY_FILE_INVALID_KEY_SIZE)
          .setMessageArgs(ex.getKeySize(), ex.getMinAllowedKeySize());
    } catch (EcdsaEllipticCurveSizeInvalidException ex) {
      throw new SamlValidationException(KEY_VALIDATION_FAILED, ex)
          .setMessageKey(SAML_KEY_FILE_INVALID_CURVE_SIZE)
          .setMessageArgs(ex.getEllipticCurveSize(), ex.getMinAllowedEllipticCurveSize());
    } catch (Exception ex) {
      throw new SamlValidationException(KEY_VALIDATION_FAILED, ex)
          .setMessageKey(SAML_UNEXPECTED_EXCEPTION_PRIVATE_KEY);
    }
  }

  public void validateCertificateFile(String certificateFilename) throws SamlValidationException {
    try {
      // Unlike the IdP path, this reads a single certificate straight from the file and applies
      // both validator lists to it.
      CertificateUtils.getCertificateFromFile(certificateFilename, m_certificateValidators,
          m_keyValidators);
    } catch (CertificateException ex) {
      throw new SamlValidationException(CERT_VALIDATION_FAILED, ex)
          .setMessageKey(SAML_CERTIFICATE_ERROR);
    } catch (RSAKeySizeInvalidException ex) {
      throw new SamlValidationException(CERT_VALIDATION_FAILED, ex)
          .setMessageKey(SAML_CERT_FILE_INVALID_KEY_SIZE)
          .setMessageArgs(ex.getKeySize(), ex.getMinAllowedKeySize());
    } catch (EcdsaEllipticCurveSizeInvalidException ex) {
      throw new SamlValidationException(CERT_VALIDATION_FAILED, ex)
          .setMessageKey(SAML_CERT_FILE_INVALID_CURVE_SIZE)
          .setMessageArgs(ex.getEllipticCurveSize(), ex.getMinAllowedEllipticCurveSize());
    } catch (CertificateDigestBlocklistException ex) {
      throw new SamlValidationException(CERT_VALIDATION_FAILED, ex)
          .setMessageKey(SAML_CERT_FILE_SIGNED_INCORRECTLY);
    } catch (Exception ex) {
      throw new SamlValidationException(CERT_VALIDATION_FAILED, ex)
          .setMessageKey(SAML_UNEXPECTED_EXCEPTION_CERT_FILE);
    }
  }

  private static Set<String> extractCerts(String idpMetadataFilename,
      XPathUtils.ExpressionType expressionType) throws IOException {
    // try-with-resources closes the stream even when reading or XPath evaluation throws.
    try (InputStream inputStream = new FileInputStream(idpMetadataFilename)) {
      // The XPath result is requested as a List and copied into a new HashSet, which removes
      // duplicate certificate strings and gives the caller a mutable set to add to.
      Set<String> certs = new HashSet<>(
          XPathUtils.getXPathValueFromStream(inputStream, expressionType, List.class));
      return certs;
    }
  }

  /**
   * Returns a fresh mutable list holding the one digest algorithm validator built from the
   * blocklist.
   */
  private static List<CertificateValidator> buildCertValidator(Set<String> blocklistedAlgorithms) {
    CertificateDigestAlgorithmValidator validator =
        new CertificateDigestAlgorithmValidator(blocklistedAlgorithms);
    List<CertificateValidator> certValidators = new ArrayList<>();
    certValidators.add(validator);

    return certValidators;
  }

  /**
   * Builds one validator per key type from the configured minimums; a minimum of 0, the default
   * when a size is missing, is passed through unchanged.
   */
  private static List<KeyValidator> buildKeyValidator(int minAllowedRsaKeySize,
      int minAllowedEllipticCurveSize) {
    List<KeyValidator> keyValidators = new ArrayList<>();
    RsaKeySizeValidator rsaKeySizeValidator = new RsaKeySizeValidator(minAllowedRsaKeySize);
    // The elliptic curve validator is added before the RSA key size validator.
    EcdsaEllipticCurveSizeValidator ellipitcCurveSizeValidator =
        new EcdsaEllipticCurveSizeValidator(minAllowedEllipticCurveSize);
    keyValidators.add(ellipitcCurveSizeValidator);
    keyValidators.add(rsaKeySizeValidator);

    return keyValidators;
  }
}
