/*
 * Adds algorithm blocklists on top of OpenSAML's SAML signature profile validation. The
 * constructor maps each configured name to a digest algorithm string and a signature algorithm
 * name; sha1 is the only name it recognises. After the base class validates the signature and its
 * reference, the overridden hooks compare two values against those sets, ignoring case: the
 * reference's digest algorithm, and the signature algorithm cut from its URI. A match is rejected
 * with AuthenticationServiceException.
 */
package com.elverel.samlauthentication.services;

import java.util.HashSet;
import java.util.Set;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.Reference;
import org.apache.xml.security.signature.XMLSignature;
import org.opensaml.saml.security.impl.SAMLSignatureProfileValidator;
import org.opensaml.xmlsec.signature.impl.SignatureImpl;
import org.opensaml.xmlsec.signature.support.SignatureException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationServiceException;

public class ExtendedSAMLSignatureProfileValidator extends SAMLSignatureProfileValidator {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExtendedSAMLSignatureProfileValidator.class);

	/**
	 * Both sets are initialised at declaration, so they exist before the constructor body fills
	 * them.
	 */
	private Set<String> m_blocklistedSignatureDigestAlgorithms = new HashSet<>();
	private Set<String> m_blocklistedSignatureAlgorithms = new HashSet<>();

	public ExtendedSAMLSignatureProfileValidator(Set<String> blocklistedDigestAlgorithms) {
		populateblocklistedDigestAndSignatureAlgs(blocklistedDigestAlgorithms);
	}

	@Override
	protected void validateSignatureImpl(final SignatureImpl sigImpl) throws SignatureException {
		// The base profile checks run first, so the blocklist check only sees signatures that
		// already passed them.
		super.validateSignatureImpl(sigImpl);
		validateSignature(sigImpl);
	}

	@Override
	protected Reference validateReference(XMLSignature apacheSig) throws SignatureException {
		// The base class supplies the validated reference, whose digest algorithm is compared in
		// its JCE form, such as sha-1.
		Reference ref = super.validateReference(apacheSig);

		try {
			String digestAlgorithm = ref.getMessageDigestAlgorithm().getJCEAlgorithmString();
			if (m_blocklistedSignatureDigestAlgorithms.stream().anyMatch(digestAlgorithm::equalsIgnoreCase)) {
				String message = String.format("Digest algorithm %s is blocklisted", digestAlgorithm);
				LOGGER.info(message);
				throw new AuthenticationServiceException(message);
			}
		} catch (XMLSecurityException e) {
			throw new AuthenticationServiceException("Error during custom signature validation", e);
		}

		return ref;
	}

	protected void validateSignature(final SignatureImpl sigImpl) {
		String signatureAlgorithmUri = sigImpl.getSignatureAlgorithm();
		String signatureAlgorithm = getDigAlgFromXMLNamespaceUri(signatureAlgorithmUri);
		// For a URI ending in xmldsig#rsa-sha1 the extracted name is rsa-sha1, which matches when
		// sha1 was configured.
		if (m_blocklistedSignatureAlgorithms.stream().anyMatch(signatureAlgorithm::equalsIgnoreCase)) {
			String message = String.format("Signature algorithm %s is blocklisted", signatureAlgorithm);
			LOGGER.info(message);
			throw new AuthenticationServiceException(message);
		}
	}

	private String getDigAlgFromXMLNamespaceUri(String uri) {
		String xmldsigMarker = "xmldsig#";
		int index = uri.indexOf(xmldsigMarker) + xmldsigMarker.length();
		String digestAlg = uri.substring(index);
		return digestAlg.toLowerCase().trim();
	}

	private void populateblocklistedDigestAndSignatureAlgs(Set<String> blocklistedDigestAlgorithms) {
		for (String blocklistedAlg:blocklistedDigestAlgorithms) {
			// Names match case-insensitively. Any name other than sha1 adds nothing, so an empty
			// or unrecognised configuration blocks no algorithm.
			switch (blocklistedAlg.toLowerCase()) {
				case "sha1":
					m_blocklistedSignatureDigestAlgorithms.add("sha-1");
					m_blocklistedSignatureAlgorithms.add("rsa-sha1");
					break;
				default:
					break;
			}
		}

	}
}
