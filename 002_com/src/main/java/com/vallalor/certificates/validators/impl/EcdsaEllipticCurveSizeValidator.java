/*
 * Compares the field size of an EC key's curve with a minimum fixed at construction and throws
 * with both numbers when it falls short; keys that are not EC keys pass without a check.
 */
package com.vallalor.certificates.validators.impl;

import com.vallalor.certificates.validation.exceptions.EcdsaEllipticCurveSizeInvalidException;
import com.vallalor.certificates.validators.KeyValidator;

import java.security.Key;
import java.security.interfaces.ECKey;

/** Rejects EC keys on curves smaller than the minimum (in bits); other keys pass. */
public class EcdsaEllipticCurveSizeValidator implements KeyValidator {
    private final int m_minAllowedEllipticCurveSize;

    public EcdsaEllipticCurveSizeValidator(int minAllowedEllipticCurveSize) {
        m_minAllowedEllipticCurveSize = minAllowedEllipticCurveSize;
    }

    @Override
    public void validate(Key key) throws EcdsaEllipticCurveSizeInvalidException {
        if (key instanceof ECKey) {
            // Field size in bits, e.g. 256 for a 256-bit curve, so such a key fails against a
            // minimum of 384; a size equal to the minimum passes.
            final int size = ((ECKey) key).getParams().getCurve().getField().getFieldSize();
            if (size < m_minAllowedEllipticCurveSize) {
                throw new EcdsaEllipticCurveSizeInvalidException(size, m_minAllowedEllipticCurveSize);
            }
        }
    }
}
