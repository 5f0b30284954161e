/*
 * Builds a new small certificate authority for the index-and-search server and stages it in the
 * pending configuration. forceSetupSSL makes a self-signed root, then a node and an admin
 * certificate, each with its own RSA key and signed by the root key. Every certificate and key is
 * written as PEM, Base64-encoded again, and all five settings are staged in one inherited stage
 * call. The static helpers share only the SecureRandom passed down from forceSetupSSL. Each call
 * makes fresh keys, so it replaces every earlier value.
 */
package com.elverel.tabadmin.webapp.security;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.IndexAndSearchServerSecurityHelper;
import com.elverel.tabadmin.certmanager.IndexAndSearchServerSecurityHelper.IndexAndSearchServerCertType;
import com.elverel.tabadmin.webapp.config.ConfigurationService;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * TLS of the index-and-search server: a new root certificate authority, and node and admin
 * certificates signed by it, under the settings IndexAndSearchServerSecurityHelper names (PEM,
 * Base64-encoded, as the server's configuration deployer reads them): the root's certificate, and
 * the certificates and (unencrypted PKCS#8) keys of the node and admin identities. The root's key
 * is used for signing only and kept nowhere.
 */
@Component
public class IndexAndSearchServerSecurityService extends AbstractConfigCertificateService {
    /**
     * RSA modulus size in bits for the root, node and admin keys alike.
     */
    private static final int KEY_SIZE = 2048;
    /**
     * 5 * 365 = 1825 days, with leap days not counted, so slightly under five calendar years.
     */
    private static final Duration VALIDITY = Duration.ofDays(5 * 365L);
    private static final String SIGNATURE_ALGORITHM = "SHA256WITHRSA";

    @Autowired
    public IndexAndSearchServerSecurityService(ServiceEnvironment serviceEnvironment,
                                               ConfigurationService configurationService) {
        super(serviceEnvironment, configurationService);
    }

    /** Stages new certificates and keys, whether or not there are some already. */
    public void forceSetupSSL() throws Exception {
        // The helper is used here only to name the setting keys for each certificate type.
        IndexAndSearchServerSecurityHelper helper = new IndexAndSearchServerSecurityHelper(null, null);
        SecureRandom random = new SecureRandom();
        KeyPair rootKeys = newKeyPair(random);
        X500Principal rootName = new X500Principal("CN=indexandsearchserver-root");
        // Subject and issuer are the same name and the root signs with its own key, so the root is
        // self-signed; true marks it as an authority.
        X509Certificate root = certificate(rootName, rootName, rootKeys, rootKeys, true, random);

        Map<String, Object> settings = new LinkedHashMap<>();
        // Only the root's certificate is staged; its private key stays in this method and is
        // dropped.
        settings.put(helper.getCertBytesKey(IndexAndSearchServerCertType.ROOT), base64(pem("CERTIFICATE", root.getEncoded())));
        for (IndexAndSearchServerCertType type : new IndexAndSearchServerCertType[] {
                IndexAndSearchServerCertType.NODE, IndexAndSearchServerCertType.ADMIN }) {
            KeyPair keys = newKeyPair(random);
            // The common name comes from the type name lowercased with Locale.ROOT, so NODE gives
            // CN=indexandsearchserver-node whatever the default locale.
            X500Principal name = new X500Principal("CN=indexandsearchserver-" + type.name().toLowerCase(java.util.Locale.ROOT));
            // Issued under the root's name and signed with the root's private key; false makes it
            // a non-authority certificate.
            X509Certificate certificate = certificate(name, rootName, keys, rootKeys, false, random);
            settings.put(helper.getCertBytesKey(type), base64(pem("CERTIFICATE", certificate.getEncoded())));
            // The RSA private key's encoding is PKCS#8, stored unencrypted as a PRIVATE KEY PEM
            // block.
            settings.put(helper.getKeyBytesKey(type), base64(pem("PRIVATE KEY", keys.getPrivate().getEncoded())));
        }
        // Five settings go in one merge: the root certificate, plus certificate and key for both
        // node and admin.
        stage(settings);
    }

    private static KeyPair newKeyPair(SecureRandom random) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(KEY_SIZE, random);
        return generator.generateKeyPair();
    }

    private static X509Certificate certificate(X500Principal subject, X500Principal issuer, KeyPair subjectKeys,
                                               KeyPair issuerKeys, boolean authority, SecureRandom random)
        throws GeneralSecurityException {
        long now = System.currentTimeMillis();
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // A 64-bit random value is never negative, so abs changes nothing; adding one keeps the
        // serial in 1 to 2^64 and never zero.
        generator.setSerialNumber(new BigInteger(64, random).abs().add(BigInteger.ONE));
        generator.setIssuerDN(issuer);
        generator.setSubjectDN(subject);
        // Backdated one day so clients whose clocks run behind still accept the certificate.
        generator.setNotBefore(new Date(now - Duration.ofDays(1).toMillis()));
        generator.setNotAfter(new Date(now + VALIDITY.toMillis()));
        generator.setPublicKey(subjectKeys.getPublic());
        generator.setSignatureAlgorithm(SIGNATURE_ALGORITHM);
        // Basic constraints are marked critical; only the root says it is an authority, so the
        // leaf certificates are not valid issuers.
        generator.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(authority));
        // Signed with the issuer's private key, which for the root is its own.
        return generator.generate(issuerKeys.getPrivate(), random);
    }

    private static String pem(String type, byte[] content) throws IOException {
        StringWriter out = new StringWriter();
        // Closing the PemWriter flushes the BEGIN/END block into the StringWriter before it is
        // read.
        try (PemWriter writer = new PemWriter(out)) {
            writer.writeObject(new PemObject(type, content));
        }
        return out.toString();
    }

    private static String base64(String pem) {
        // The whole PEM text, ASCII by format, is Base64-encoded again to match what the deployer
        // reads.
        return Base64.getEncoder().encodeToString(pem.getBytes(StandardCharsets.US_ASCII));
    }
}
