/*
 * Measures an RSA key by the bit length of its modulus and throws with the size and the minimum
 * when it is too short; keys of other algorithms are not checked.
 */
package com.vallalor.certificates.validators.impl;

import com.vallalor.certificates.validation.exceptions.RSAKeySizeInvalidException;
import com.vallalor.certificates.validators.KeyValidator;

import java.security.Key;
import java.security.interfaces.RSAKey;

/** Rejects RSA keys shorter than the minimum; other keys pass. */
public class RsaKeySizeValidator implements KeyValidator {
    private final int m_minAllowedKeySize;

    public RsaKeySizeValidator(int minAllowedKeySize) {
        m_minAllowedKeySize = minAllowedKeySize;
    }

    @Override
    public void validate(Key key) throws RSAKeySizeInvalidException {
        if (key instanceof RSAKey) {
            // Works for public and private RSA keys alike; e.g. a 2048-bit modulus against a
            // minimum of 3072 throws, while one equal to the minimum passes.
            final int size = ((RSAKey) key).getModulus().bitLength();
            if (size < m_minAllowedKeySize) {
                throw new RSAKeySizeInvalidException(size, m_minAllowedKeySize);
            }
        }
    }
}
