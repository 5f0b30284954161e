package com.elverel.installer.saml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The upgrade's check of the SAML private key against the configured minimum RSA key size. */
class SamlValidationTest {

    @TempDir
    Path m_dir;

    @Test
    void rejectsAPrivateKeyShorterThanTheConfiguredMinimum() throws Exception {
        SamlValidation validation = new SamlValidation(new SamlConfiguration(config("2048")));

        validation.validatePrivateKey(writeRsaKey("strong.pem", 2048));
        String weakKey = writeRsaKey("weak.pem", 1024);

        SamlValidationException e = assertThrows(SamlValidationException.class, () -> validation.validatePrivateKey(weakKey));
        assertEquals(SamlValidationErrorMessageKeys.SAML_KEY_FILE_INVALID_KEY_SIZE, e.getMessageKey().get());
        assertArrayEquals(new Object[] {1024, 2048}, e.getMessageArgs());
    }

    @Test
    void aMalformedMinimumSizeFailsTheConfigurationCheck() {
        SamlConfigurationException e = assertThrows(SamlConfigurationException.class, () -> new SamlConfiguration(config("2k")));
        assertEquals(SamlValidationErrorMessageKeys.SAML_MINIMUM_SIZE_MALFORMED_IN_CONFIG, e.getMessageKey().get());
    }

    private static IConfiguration config(String minRsaKeySize) {
        Properties settings = new Properties();
        settings.setProperty(SamlConfiguration.WGSERVER_SAML_ENABLED, "true");
        settings.setProperty(SamlConfiguration.WGSERVER_SAML_MIN_ALLOWED_RSA_KEY_SIZE, minRsaKeySize);
        return IConfiguration.getIConfigurationFromProperties(settings);
    }

    /** A new RSA key of the given size as an unencrypted PKCS#8 PEM file. */
    private String writeRsaKey(String name, int bits) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(bits);
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        Path file = m_dir.resolve(name);
        Files.write(file, pem.getBytes(StandardCharsets.US_ASCII));
        return file.toString();
    }
}
