/*
 * Generates one RSA key pair with a modulus size chosen by the caller and keeps it with its public
 * and private key specs, so callers can read the raw modulus and exponents. All the work happens
 * once in the constructor. The getters only return the stored values, and the two hex getters
 * format the public modulus and exponent.
 */
package com.elverel.domain.session;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class KeyPairSpec {

    private static final String RSA = "RSA";

    final KeyPair m_keyPair;
    final RSAPublicKeySpec m_publicKeySpec;
    final RSAPrivateKeySpec m_privateKeySpec;

    public KeyPairSpec(int rsaModulusBitCount) {
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(RSA);
            // A modulus size the provider does not support makes initialize throw
            // InvalidParameterException. That is a runtime exception not caught below, so it
            // leaves the constructor unwrapped.
            keyGen.initialize(rsaModulusBitCount);
            // Generate the RSA key
            m_keyPair = keyGen.genKeyPair();

            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            // getKeySpec turns the generated keys into spec objects that expose the modulus and
            // exponents as BigIntegers. A spec class the provider cannot produce shows up as
            // InvalidKeySpecException.
            m_publicKeySpec = keyFactory.getKeySpec(m_keyPair.getPublic(), RSAPublicKeySpec.class);
            m_privateKeySpec = keyFactory.getKeySpec(m_keyPair.getPrivate(), RSAPrivateKeySpec.class);

        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(1596562753),
                                                                   TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
                                              e);
        }
    }

    public KeyPair getKeyPair() {
        return m_keyPair;
    }

    public RSAPrivateKeySpec getPrivateKeySpec() {
        return m_privateKeySpec;
    }

    public RSAPublicKeySpec getPublicKeySpec() {
        return m_publicKeySpec;
    }

    public String getPublicKeyModulusHexString() {
        return m_publicKeySpec.getModulus().toString(16);
    }

    public String getPublicKeyExponentHexString() {
        // BigInteger.toString(16) gives lowercase hex with no prefix and no leading zeros; for
        // example, an exponent of 65537 becomes 10001.
        return m_publicKeySpec.getPublicExponent().toString(16);
    }
}
