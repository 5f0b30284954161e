// Stand-in for com.github.dtreskunov.easyssl.EasySslHelper of the easy-ssl library, which no
// served package provides. It builds a TLS SSLContext from PEM files: the CA certificates become
// the trust store, the certificate and its PKCS#8 private key (plain, or encrypted with the key
// password) the key store. The refresh interval is not acted on: the context is built once.
package com.github.dtreskunov.easyssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.springframework.core.io.Resource;

public class EasySslHelper {
    private static final Pattern PEM = Pattern.compile(
        "-----BEGIN ([A-Z ]+)-----([A-Za-z0-9+/=\\s]+)-----END \\1-----");

    private final EasySslProperties properties;

    public EasySslHelper(EasySslProperties properties) {
        this.properties = properties;
    }

    public SSLContext getSSLContext() throws GeneralSecurityException, IOException {
        char[] password = properties.getKeyPassword() == null ? new char[0] : properties.getKeyPassword().toCharArray();

        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        int n = 0;
        for (Resource resource : properties.getCaCertificate()) {
            for (Certificate certificate : readCertificates(resource)) {
                trustStore.setCertificateEntry("ca-" + n++, certificate);
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        List<Certificate> chain = readCertificates(properties.getCertificate());
        keyStore.setKeyEntry("key", readPrivateKey(properties.getKey(), password, chain.get(0).getPublicKey().getAlgorithm()),
            password, chain.toArray(new Certificate[0]));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private static List<Certificate> readCertificates(Resource resource) throws GeneralSecurityException, IOException {
        try (InputStream in = resource.getInputStream()) {
            List<Certificate> certificates = new ArrayList<>(CertificateFactory.getInstance("X.509").generateCertificates(in));
            if (certificates.isEmpty()) {
                throw new GeneralSecurityException("No certificate in " + resource.getDescription());
            }
            return certificates;
        }
    }

    private static PrivateKey readPrivateKey(Resource resource, char[] password, String algorithm)
        throws GeneralSecurityException, IOException {
        String pem;
        try (InputStream in = resource.getInputStream()) {
            pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        Matcher matcher = PEM.matcher(pem);
        while (matcher.find()) {
            byte[] der = Base64.getMimeDecoder().decode(matcher.group(2));
            if ("PRIVATE KEY".equals(matcher.group(1))) {
                return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(der));
            }
            if ("ENCRYPTED PRIVATE KEY".equals(matcher.group(1))) {
                EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
                SecretKeyFactory factory = SecretKeyFactory.getInstance(info.getAlgName());
                PKCS8EncodedKeySpec spec = info.getKeySpec(factory.generateSecret(new PBEKeySpec(password)));
                return KeyFactory.getInstance(algorithm).generatePrivate(spec);
            }
        }
        throw new GeneralSecurityException("No PKCS#8 private key in " + resource.getDescription());
    }
}
