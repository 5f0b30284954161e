/*
 * Loads private keys and X.509 certificates from files or strings, and hands every load validators
 * built once from the SAML configuration. The constructor builds two lists and keeps them for the
 * bean's lifetime. The certificate list holds one digest-algorithm check over the configured
 * blocklist. The key list holds an RSA key-size minimum and an elliptic-curve-size minimum. Each
 * load method delegates to the certificate library and turns any Exception it raises into an
 * IllegalArgumentException whose message names the failed step, keeping the original as its cause.
 * Spring registers the bean only when the SAML-enabled condition holds.
 */
package com.elverel.samlauthentication.services;

import com.vallalor.certificates.CertificateUtils;
import com.vallalor.certificates.PrivateKeyUtils;
import com.vallalor.certificates.validation.exceptions.ValidationException;
import com.vallalor.certificates.validators.CertificateValidator;
import com.vallalor.certificates.validators.KeyValidator;
import com.vallalor.certificates.validators.impl.CertificateDigestAlgorithmValidator;
import com.vallalor.certificates.validators.impl.EcdsaEllipticCurveSizeValidator;
import com.vallalor.certificates.validators.impl.RsaKeySizeValidator;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class CertificateManager {

	private final ISAMLConfiguration m_samlConfiguration;

	private final List<CertificateValidator> m_certificateValidators;

	private final List<KeyValidator> m_keyValidators;

	/**
	 * The configuration must be assigned first because both builders read m_samlConfiguration;
	 * calling them earlier would dereference a null field.
	 */
	public CertificateManager(ISAMLConfiguration samlConfiguration) {
		m_samlConfiguration = samlConfiguration;
		m_certificateValidators = buildCertValidator();
		m_keyValidators = buildKeyValidator();
	}

	public PrivateKey loadPrivateKeyFromFile(String keyFilePath, String privateKeyPassphrase) {
		try {
			// Only the key validators are passed here, together with the passphrase, and a
			// ValidationException from the library is reported as a validation failure.
			return PrivateKeyUtils.getPrivateKeyFromFile(keyFilePath, privateKeyPassphrase, m_keyValidators);
		} catch (FileNotFoundException e) {
			// FileNotFoundException is caught before IOException because it is a subclass; in the
			// other order the code would not compile, since the specific catch would be
			// unreachable.
			throw new IllegalArgumentException(String.format("The key file %s was not found", keyFilePath), e);
		} catch (IOException e) {
			throw new IllegalArgumentException(String.format("Failed to parse the private key from file %s", keyFilePath), e);
		} catch (ValidationException e) {
			throw new IllegalArgumentException("Private key validation failed.", e);
		} catch (Exception e) {
			// This last catch maps any other Exception, runtime ones included, to
			// IllegalArgumentException, so callers handle a single type.
			throw new IllegalArgumentException("Error while trying to load the private key", e);
		}
	}

	public X509Certificate loadCertificateFromFile(String filePath) {
		try {
			// Unlike the private-key path, both validator lists are handed to the library here.
			return CertificateUtils.getCertificateFromFile(filePath, m_certificateValidators, m_keyValidators);
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException("The certificate file " + filePath + " was not found", e);
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to read the certificate from file " + filePath, e);
		} catch (CertificateException e) {
			throw new IllegalArgumentException("The certificate could not be generated from the certificate string.", e);
		} catch (ValidationException ve) {
			throw new IllegalArgumentException("SAML certificate validation failed", ve);
		} catch (Exception e) {
			throw new IllegalArgumentException("Error while trying to load certificate", e);
		}
	}

	public X509Certificate loadCertificateFromString(String certificate) {
		try{
			// No file is read, so only the parsing, validation and generic cases are mapped, with
			// the same messages as the file variant.
			return CertificateUtils.getCertificateFromString(certificate, m_certificateValidators, m_keyValidators);
		} catch (CertificateException e) {
			throw new IllegalArgumentException("The certificate could not be generated from the certificate string.", e);
		} catch (ValidationException ve) {
			throw new IllegalArgumentException("SAML certificate validation failed", ve);
		} catch (Exception e) {
			throw new IllegalArgumentException("Error while trying to load certificate", e);
		}
	}

	private List<CertificateValidator> buildCertValidator() {

		// The blocklist is read only here, during construction, and becomes the sole certificate
		// validator.
		Set<String> blocklistedCertAlgorithms = m_samlConfiguration.getBlocklistedAlgorithms();
		CertificateDigestAlgorithmValidator validator = new CertificateDigestAlgorithmValidator(blocklistedCertAlgorithms);
		List<CertificateValidator> certValidators = new ArrayList<>();
		certValidators.add(validator);
		return certValidators;
	}

	private List<KeyValidator> buildKeyValidator() {

		// These minimums are copied as ints during construction, so later configuration changes
		// don't alter them. The RSA validator is added before the curve validator.
		int minAllowedRsaKeySize = m_samlConfiguration.getMinimumAllowedRSAKeySize();
		int minAllowedEllipticCurveSize = m_samlConfiguration.getMinimumAllowedEllipticCurveSize();
		RsaKeySizeValidator validator = new RsaKeySizeValidator(minAllowedRsaKeySize);
		EcdsaEllipticCurveSizeValidator ecdsaValidator = new EcdsaEllipticCurveSizeValidator(minAllowedEllipticCurveSize);
		List<KeyValidator> keyValidators = new ArrayList<>();
		keyValidators.add(validator);
		keyValidators.add(ecdsaValidator);
		return keyValidators;
	}

}
