/*
 * Carries the rejected curve size and the required minimum as fields as well as in the message, so
 * callers can report both without parsing text.
 */
package com.vallalor.certificates.validation.exceptions;

/** The elliptic curve of the EC key is smaller than allowed. */
public class EcdsaEllipticCurveSizeInvalidException extends ValidationException {
    private static final long serialVersionUID = 1L;
    /**
     * Size in bits of the curve's field, as EcdsaEllipticCurveSizeValidator measures it, e.g. 256
     * for a 256-bit curve.
     */
    private final int m_ellipticCurveSize;
    private final int m_minAllowedEllipticCurveSize;

    public EcdsaEllipticCurveSizeInvalidException(int ellipticCurveSize, int minAllowedEllipticCurveSize) {
        super("The elliptic curve size " + ellipticCurveSize + " is below the minimum of " + minAllowedEllipticCurveSize);
        m_ellipticCurveSize = ellipticCurveSize;
        m_minAllowedEllipticCurveSize = minAllowedEllipticCurveSize;
    }

    public int getEllipticCurveSize() {
        return m_ellipticCurveSize;
    }

    public int getMinAllowedEllipticCurveSize() {
        return m_minAllowedEllipticCurveSize;
    }
}
