/*
 * Keeps the rejected RSA modulus length and the minimum it fell below, both also in the message,
 * so callers can read them without parsing text.
 */
package com.vallalor.certificates.validation.exceptions;

/** The RSA key is shorter than allowed. */
public class RSAKeySizeInvalidException extends ValidationException {
    private static final long serialVersionUID = 1L;
    /**
     * Bit length of the modulus as RsaKeySizeValidator measures it, e.g. 1024.
     */
    private final int m_keySize;
    private final int m_minAllowedKeySize;

    public RSAKeySizeInvalidException(int keySize, int minAllowedKeySize) {
        super("The RSA key size " + keySize + " is below the minimum of " + minAllowedKeySize);
        m_keySize = keySize;
        m_minAllowedKeySize = minAllowedKeySize;
    }

    public int getKeySize() {
        return m_keySize;
    }

    public int getMinAllowedKeySize() {
        return m_minAllowedKeySize;
    }
}
