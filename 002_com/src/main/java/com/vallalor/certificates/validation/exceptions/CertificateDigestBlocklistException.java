package com.vallalor.certificates.validation.exceptions;

/** The certificate is signed with a digest algorithm that is not allowed. */
public class CertificateDigestBlocklistException extends ValidationException {
    private static final long serialVersionUID = 1L;
    private final String m_algorithm;

    public CertificateDigestBlocklistException(String algorithm) {
        super("The certificate is signed with the blocklisted algorithm " + algorithm);
        m_algorithm = algorithm;
    }

    public String getAlgorithm() {
        return m_algorithm;
    }
}
