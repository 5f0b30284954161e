/*
 * Runs the attribute encryption service against a keystore in a temporary folder and an in-memory
 * table of asset keys. Before each test, a master key with id 7 is saved in the keystore, and a
 * map-backed configuration points the services at it; the service and its key management share one
 * table and one selector. The tests cover creating the first key and a round trip, tamper
 * detection, re-encryption to a newer key, decrypting values a client encrypted with an RSA
 * session key, and refusing a key whose wrapping key id differs.
 */
package com.elverel.core.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.crypto.config.KeystoresConfig;
import com.vallalor.crypto.keys.CryptoMetaData;
import com.vallalor.crypto.keys.Keystore;
import com.vallalor.crypto.util.SecretKeyGenerator;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The asset-key encryption of repository attributes, against a real keystore holding a master key
 * and an in-memory table of asset keys.
 */
class EncryptedAttributesServiceTest {

    /**
     * JUnit gives each test a fresh folder, so every test starts with a keystore holding only key
     * 7.
     */
    @TempDir
    Path m_keystoresDir;

    private final MemoryAssetKeys m_dao = new MemoryAssetKeys();
    private final EncryptionAlgorithmSelector m_selector = new EncryptionAlgorithmSelector();
    private IAppConfig m_appConfig;
    private EncryptedAttributesService m_service;

    @BeforeEach
    void setUp() {
        // The key's id, 7, is the one MASTER_KEY_ID names below.
        new Keystore(new KeystoresConfig(m_keystoresDir)).saveKey(new CryptoMetaData(
                7, EncryptionAlgorithm.AES_GCM_256, SecretKeyGenerator.generateKey(EncryptionAlgorithm.AES_GCM_256)));
        Map<String, String> settings = new HashMap<>();
        settings.put(AssetKeyStore.KEYSTORES_DIR, m_keystoresDir.toString());
        settings.put(AssetKeyStore.MASTER_KEY_ID, "7");
        m_appConfig = new MapAppConfig(settings);
        // Key management gets the same table and configuration, so keys it creates are seen by the
        // attribute service.
        m_service = new EncryptedAttributesService(m_selector, m_dao, m_appConfig,
                new AssetKeyManagementService(m_dao, m_selector, m_appConfig));
    }

    @Test
    void encryptsWithAFirstAssetKeyWrappedByTheMasterKey() {
        EncryptedAttribute encrypted = m_service.encryptAttribute("<keychain>secret</keychain>");

        // On an empty table the first asset key gets id 1 from getNextKeyId.
        assertEquals(1, encrypted.getAssetKeyId());
        assertFalse(encrypted.getEncryptedText().contains("secret"));
        // The current key records 7 as its wrapping key, so the master key wrapped it.
        assertEquals("7", m_dao.getCurrentKey().getWrappingKeyId());
        assertEquals("<keychain>secret</keychain>", m_service.decryptAttribute(encrypted).getPlainText());
        // A service of another process reads it from the same repository and keystore.
        EncryptedAttributesService other = new EncryptedAttributesService(m_selector, m_dao, m_appConfig, null);
        assertEquals("<keychain>secret</keychain>", other.decryptAttribute(encrypted).getPlainText());
    }

    @Test
    void aChangedValueDoesNotDecrypt() {
        byte[] data = Base64.getDecoder().decode(m_service.encryptAttribute("secret").getEncryptedText());
        // Flips the lowest bit of the last stored byte; decryption must then fail instead of
        // returning altered text.
        data[data.length - 1] ^= 1;
        // The key id stays 1, so only the encrypted bytes differ.
        EncryptedAttribute tampered = new EncryptedAttribute(1, Base64.getEncoder().encodeToString(data));

        assertThrows(IllegalStateException.class, () -> m_service.decryptAttribute(tampered));
    }

    @Test
    void reencryptsToTheGivenKey() throws Exception {
        EncryptedAttribute old = m_service.encryptAttribute("secret");
        AssetKeyManagementService management = new AssetKeyManagementService(m_dao, m_selector, m_appConfig);
        management.saveAssetKeyMetadata(new AssetKeyStore(m_appConfig).createKey(2, EncryptionAlgorithmSelector.Algorithm.AES_GCM_256));
        // The marker carries "none" for both key fields; the table's save keeps the stored wrapped
        // key and wrapping id of key 2 whenever the saved metadata has no key material.
        management.setCurrentAssetKeyMarker(new AssetKeyMetaData(2, EncryptionAlgorithmSelector.Algorithm.AES_GCM_256, "none", "none"));
        EncryptedKeychainColumnItem item = new EncryptedKeychainColumnItem(5, old);

        // The target key comes from a supplier, which returns the current key id, now 2.
        m_service.reencryptKeychainList(Collections.singletonList(item), () -> m_service.getCurrentAssetKeyId());

        assertTrue(item.hasUpdate());
        assertEquals(2, item.getNewEncryptedAttribute().getAssetKeyId());
        assertEquals("secret", m_service.decryptAttribute(item.getNewEncryptedAttribute()).getPlainText());
        assertTrue(management.doesAssetKeyExist(2));
        // Re-encryption used the existing key 2 and created no key 3.
        assertFalse(management.doesAssetKeyExist(3));
    }

    @Test
    void decryptsWhatAClientEncryptedWithTheSessionKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) pair.getPrivate();
        Cipher rsa = Cipher.getInstance("RSA");
        rsa.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        String encryptedPassword = Hex.encodeHexString(rsa.doFinal("pw".getBytes(StandardCharsets.UTF_8)));

        // The service is given only the modulus and private exponent, and rebuilds the private key
        // from those two numbers.
        assertEquals("pw", m_service.decryptRsaValue(privateKey.getModulus(), privateKey.getPrivateExponent(), encryptedPassword));

        SecretKey keychainKey = SecretKeyGenerator.generateKey(EncryptionAlgorithm.AES_GCM_256);
        rsa.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        String encryptedKey = Hex.encodeHexString(rsa.doFinal(keychainKey.getEncoded()));
        // The keychain is encrypted with a random AES key through the same selector; that AES key
        // goes RSA-encrypted in hex, and the keychain goes in Base64.
        String encryptedKeychain = Base64.getEncoder().encodeToString(m_selector.encrypt(
                EncryptionAlgorithmSelector.Algorithm.AES_GCM_256, keychainKey, "<keychain/>".getBytes(StandardCharsets.UTF_8)));

        // Here the modulus and exponent are passed as decimal strings from BigInteger.toString.
        assertEquals("<keychain/>", m_service.decryptKeychain(privateKey.getModulus().toString(),
                privateKey.getPrivateExponent().toString(), encryptedKey, encryptedKeychain));
    }

    @Test
    void aStoredKeyNeedsTheMasterKeyThatWrappedIt() throws Exception {
        AssetKeyMetaData key = new AssetKeyStore(m_appConfig).createKey(1, EncryptionAlgorithmSelector.Algorithm.AES_GCM_256);
        // Copies key 1's wrapped bytes but names 8 as the wrapping key, and the keystore holds
        // only key 7.
        AssetKeyMetaData otherMaster = new AssetKeyMetaData(1, key.getAlgorithm(), key.getWrappedKey(), "8");

        assertThrows(AssetKeyStoreException.class,
                () -> new AssetKeyManagementService(m_dao, m_selector, m_appConfig).saveAssetKeyMetadata(otherMaster));
        // The original metadata, wrapped by key 7, still unwraps after the refused save.
        assertNotEquals(null, new AssetKeyStore(m_appConfig).getKey(key));
    }

    /** The asset_keys table, in memory. */
    private static final class MemoryAssetKeys implements IAssetKeyMetaDataDao {
        /**
         * Sorted by id, so lastKey is the highest id in use.
         */
        private final TreeMap<Integer, AssetKeyMetaData> m_keys = new TreeMap<>();
        /**
         * Null until setCurrentKey succeeds, and getCurrentKey returns null until then.
         */
        private Integer m_current;

        @Override
        public AssetKeyMetaData getCurrentKey() {
            return m_current == null ? null : m_keys.get(m_current);
        }

        @Override
        public AssetKeyMetaData getKey(int id) {
            return m_keys.get(id);
        }

        @Override
        public int getNextKeyId() {
            // The next id is one above the highest, or 1 when empty: with keys 1 and 2 it returns
            // 3.
            return m_keys.isEmpty() ? 1 : m_keys.lastKey() + 1;
        }

        @Override
        public void save(AssetKeyMetaData metaData) {
            AssetKeyMetaData stored = m_keys.get(metaData.getId());
            // Saving over an existing row with metadata that has no key material keeps the stored
            // wrapped key and wrapping id; in any other case the new metadata replaces the row.
            m_keys.put(metaData.getId(), metaData.hasKeyMaterial() || stored == null ? metaData
                    : new AssetKeyMetaData(metaData.getId(), metaData.getAlgorithm(), stored.getWrappedKey(), stored.getWrappingKeyId()));
        }

        @Override
        public boolean setCurrentKey(int id) {
            // An unknown id leaves the current key unchanged and returns false.
            if (!m_keys.containsKey(id)) {
                return false;
            }
            m_current = id;
            return true;
        }
    }

    private static final class MapAppConfig implements IAppConfig {
        private final Map<String, String> m_settings;

        private MapAppConfig(Map<String, String> settings) {
            m_settings = settings;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> Optional<T> getProperty(String key, Class<T> type) {
            String value = m_settings.get(key);
            if (value == null) {
                return Optional.empty();
            }
            // Only Integer is converted, so "7" asked for as Integer gives 7 and a non-numeric
            // value throws NumberFormatException; any other type gets the raw string through an
            // unchecked cast.
            return Optional.of(type == Integer.class ? (T) Integer.valueOf(value) : (T) value);
        }

        @Override
        public Set<String> getMatchingKeys(Predicate<String> predicate) {
            // Returns the matching keys as a new set built from the map's key set.
            return m_settings.keySet().stream().filter(predicate).collect(Collectors.toSet());
        }
    }
}
