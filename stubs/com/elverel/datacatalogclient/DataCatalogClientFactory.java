// Stand-in for com.elverel.datacatalogclient.DataCatalogClientFactory of the data catalog client
// library, which no served package provides. It builds a CatalogApolloClient for the metadata API
// at the URL configured under "datacatalogclient.metadata_api.url", authenticating with the client
// certificate and PKCS#8 key whose PEM text (or its Base64 form) the given configuration keys hold.
package com.elverel.datacatalogclient;

import com.elverel.catalog.CatalogApolloClient;
import com.vallalor.core.config.IAppConfig;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataCatalogClientFactory {

    public static final String URL_KEY = "datacatalogclient.metadata_api.url";

    private static final String[] KEY_ALGORITHMS = {"RSA", "EC"};

    private final IAppConfig m_app;

    @Autowired
    public DataCatalogClientFactory(final IAppConfig app) {
        m_app = app;
    }

    /**
     * Each argument but the last names a configuration key: the certificate, the private key, the
     * key passphrase (empty for an unencrypted key) and the alias of the key entry.
     */
    public CatalogApolloClient createCatalogApolloClient(final String certKey, final String keyFileKey,
            final String keyPasswordKey, final String keyAliasKey, final String clientId)
            throws DataCatalogClientFactoryException {
        try {
            final String url = m_app.getString(URL_KEY);
            final char[] passphrase = m_app.getProperty(keyPasswordKey, String.class).orElse("").toCharArray();
            final String alias = m_app.getProperty(keyAliasKey, String.class).orElse("metadata-api");

            final Collection<? extends Certificate> chain = CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(pem(m_app.getString(certKey))));
            final PrivateKey key = privateKey(pem(m_app.getString(keyFileKey)), passphrase);

            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setKeyEntry(alias, key, passphrase, chain.toArray(new Certificate[0]));
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, passphrase);
            final KeyManager[] keyManagers = kmf.getKeyManagers();

            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final TrustManager[] trustManagers = tmf.getTrustManagers();

            return new CatalogApolloClient(clientId, url, trustManagers, keyManagers);
        } catch (Exception e) {
            throw new DataCatalogClientFactoryException("Cannot create the metadata API client for " + clientId, e);
        }
    }

    /**
     * The PEM text itself, or the PEM text decoded from Base64.
     */
    private static byte[] pem(final String value) {
        if (value.contains("-----BEGIN")) {
            return value.getBytes(StandardCharsets.US_ASCII);
        }
        return Base64.getMimeDecoder().decode(value);
    }

    private static PrivateKey privateKey(final byte[] pem, final char[] passphrase) throws Exception {
        final String text = new String(pem, StandardCharsets.US_ASCII);
        final boolean encrypted = text.contains("BEGIN ENCRYPTED PRIVATE KEY");
        if (!encrypted && !text.contains("BEGIN PRIVATE KEY")) {
            throw new InvalidKeySpecException("the key is not a PKCS#8 PEM key");
        }
        final String base64 = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = Base64.getDecoder().decode(base64);

        PKCS8EncodedKeySpec spec;
        if (encrypted) {
            final EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
            final SecretKeyFactory skf = SecretKeyFactory.getInstance(info.getAlgName());
            final Cipher cipher = Cipher.getInstance(info.getAlgName());
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new PBEKeySpec(passphrase)), info.getAlgParameters());
            spec = info.getKeySpec(cipher);
        } else {
            spec = new PKCS8EncodedKeySpec(der);
        }

        InvalidKeySpecException last = null;
        for (String algorithm : KEY_ALGORITHMS) {
            try {
                return KeyFactory.getInstance(algorithm).generatePrivate(spec);
            } catch (InvalidKeySpecException e) {
                last = e;
            }
        }
        throw last;
    }
}
