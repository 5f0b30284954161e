/*
 * Makes one self-signed RSA identity per call: a 2048-bit key pair and a certificate naming the
 * host as both subject and issuer, signed with its own private key. It also encrypts the PKCS#8
 * private key with a freshly generated passphrase. The key and certificate come back as PEM, with
 * the passphrase, in the package's CertificateKeyPair. AbstractSecurityService passes
 * localHostName as the common name.
 */
package com.elverel.tabadmin.certmanager;

import com.vallalor.utils.PasswordGenerator;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Makes the self-signed certificates of the services' internal TLS: an RSA key pair, a certificate
 * of its public key for the host, and the private key encrypted with a fresh passphrase, all PEM.
 */
final class SelfSignedCertificates {
    private static final int KEY_SIZE = 2048;
    /**
     * 5 × 365 = 1825 days; leap days are not added, so this is slightly under five calendar years.
     */
    private static final Duration VALIDITY = Duration.ofDays(5 * 365L);
    private static final String KEY_ENCRYPTION = "PBEWithSHA1AndDESede";
    private static final int KEY_ENCRYPTION_ITERATIONS = 2048;

    private SelfSignedCertificates() {
    }

    static CertificateKeyPair generate(String commonName) throws GeneralSecurityException, IOException {
        SecureRandom random = new SecureRandom();
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(KEY_SIZE, random);
        KeyPair keyPair = keyPairGenerator.generateKeyPair();

        X500Principal name = new X500Principal("CN=" + commonName);
        long now = System.currentTimeMillis();
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // new BigInteger(64, random) lies in 0..2^64−1 and is never negative, so adding one gives
        // a positive serial from 1 to 2^64.
        generator.setSerialNumber(new BigInteger(64, random).abs().add(BigInteger.ONE));
        generator.setIssuerDN(name);
        generator.setSubjectDN(name);
        // Starting one day back keeps the certificate valid for a peer whose clock runs up to a
        // day behind.
        generator.setNotBefore(new Date(now - Duration.ofDays(1).toMillis()));
        generator.setNotAfter(new Date(now + VALIDITY.toMillis()));
        generator.setPublicKey(keyPair.getPublic());
        generator.setSignatureAlgorithm("SHA256WITHRSA");
        X509Certificate certificate = generator.generate(keyPair.getPrivate(), random);

        String passphrase = PasswordGenerator.generatePassword();
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        // A random 16-byte salt and 2048 iterations drive the password-based encryption of the
        // key.
        PBEParameterSpec parameters = new PBEParameterSpec(salt, KEY_ENCRYPTION_ITERATIONS);
        SecretKey pbeKey = SecretKeyFactory.getInstance(KEY_ENCRYPTION).generateSecret(new PBEKeySpec(passphrase.toCharArray()));
        Cipher cipher = Cipher.getInstance(KEY_ENCRYPTION);
        cipher.init(Cipher.ENCRYPT_MODE, pbeKey, parameters);
        byte[] encrypted = cipher.doFinal(keyPair.getPrivate().getEncoded());
        // cipher.getParameters() stores the salt and iteration count in the encrypted key info, so
        // the passphrase alone is enough to decrypt the key later.
        EncryptedPrivateKeyInfo keyInfo = new EncryptedPrivateKeyInfo(cipher.getParameters(), encrypted);

        // The arguments follow the constructor's order of key, certificate, passphrase; swapping
        // the first two would hand callers the certificate as the key.
        return new CertificateKeyPair(pem("ENCRYPTED PRIVATE KEY", keyInfo.getEncoded()),
            pem("CERTIFICATE", certificate.getEncoded()), passphrase);
    }

    static String localHostName() {
        try {
            // This is resolved by a reverse lookup; if the local host cannot be resolved, the
            // UnknownHostException (an IOException) gives "localhost".
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (IOException e) {
            return "localhost";
        }
    }

    private static String pem(String type, byte[] content) throws IOException {
        StringWriter out = new StringWriter();
        // Closing the writer before toString flushes its buffered PEM text into the StringWriter.
        try (PemWriter writer = new PemWriter(out)) {
            writer.writeObject(new PemObject(type, content));
        }
        return out.toString();
    }
}
