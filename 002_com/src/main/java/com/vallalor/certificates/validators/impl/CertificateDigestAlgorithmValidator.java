/*
 * Normalises the blocklist once in the constructor and the certificate's signature algorithm name
 * on every check, then rejects the certificate if either the digest part or the whole name is
 * listed.
 */
package com.vallalor.certificates.validators.impl;

import com.vallalor.certificates.validation.exceptions.CertificateDigestBlocklistException;
import com.vallalor.certificates.validators.CertificateValidator;

import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Rejects certificates signed with a blocklisted digest. The digest is the part of the signature
 * algorithm before "with" ("SHA1withRSA" is "sha1"); names are compared without case and dashes.
 */
public class CertificateDigestAlgorithmValidator implements CertificateValidator {
    private final Set<String> m_blocklisted;

    public CertificateDigestAlgorithmValidator(Set<String> blocklistedAlgorithms) {
        // A null set means nothing is blocklisted; entries are normalised here so that lookups
        // compare like with like.
        m_blocklisted = blocklistedAlgorithms == null ? Set.of()
                : blocklistedAlgorithms.stream().map(CertificateDigestAlgorithmValidator::normalize).collect(Collectors.toSet());
    }

    private static String normalize(String algorithm) {
        // Example: " SHA-1 " becomes "sha1".
        return algorithm.trim().toLowerCase(Locale.ROOT).replace("-", "");
    }

    @Override
    public void validate(X509Certificate certificate) throws CertificateDigestBlocklistException {
        final String signatureAlgorithm = certificate.getSigAlgName();
        final String normalized = normalize(signatureAlgorithm);
        final int with = normalized.indexOf("with");
        // Example: "SHA256withECDSA" normalises to "sha256withecdsa" and gives digest "sha256"; a
        // name without "with", or starting with it, is used whole.
        final String digest = with > 0 ? normalized.substring(0, with) : normalized;
        // Matching the full name as well lets the blocklist also name a whole signature algorithm.
        if (m_blocklisted.contains(digest) || m_blocklisted.contains(normalized)) {
            throw new CertificateDigestBlocklistException(signatureAlgorithm);
        }
    }
}
