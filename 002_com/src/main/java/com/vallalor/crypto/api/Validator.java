/*
 * Decides whether six configuration values describe a usable crypto setup and reports the verdict
 * as a ValidationResult instead of throwing. Checks run from cheap to costly: the five key values
 * must be present, the ids and algorithm names must parse, the master key must be read from the
 * keystore in the directory, its stored algorithm must match, and the encryption key must unwrap
 * with it. Each exception these steps raise becomes INVALID with its message.
 */
package com.vallalor.crypto.api;

import com.google.common.base.Strings;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.crypto.config.KeystoresConfig;
import com.vallalor.crypto.keys.CryptoMetaData;
import com.vallalor.crypto.keys.Keystore;
import com.vallalor.crypto.util.ConfigurationKeyWrapper;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * Checks a crypto configuration against a keystores directory: the master key must be in the
 * keystore with the configured algorithm, and the configuration encryption key must unwrap with it.
 */
public final class Validator {

    public static ValidationResult validate(String encryptionKeyId, String encryptionKeyAlgorithm, String encryptionKey,
                                            String masterKeyId, String masterKeyAlgorithm, String keystoresDirectory) {
        String[] values = {encryptionKeyId, encryptionKeyAlgorithm, encryptionKey, masterKeyId, masterKeyAlgorithm};
        // All-empty is tested first because five empty values also satisfy anyMatch; the other
        // order would report a fresh install as INVALID.
        if (Arrays.stream(values).allMatch(Strings::isNullOrEmpty)) {
            return new ValidationResult(ValidationResult.Type.UNINITIALIZED, "No crypto configuration");
        }
        if (Arrays.stream(values).anyMatch(Strings::isNullOrEmpty)) {
            return invalid("The crypto configuration is incomplete");
        }
        try {
            // Only checks that the id is numeric, and the parsed value is not kept. A failure
            // throws NumberFormatException, an IllegalArgumentException caught below; a blank " "
            // passes the emptiness check but fails here once trimmed.
            Integer.parseInt(encryptionKeyId.trim());
            EncryptionAlgorithm keyAlgorithm = EncryptionAlgorithm.valueOf(encryptionKeyAlgorithm.trim());
            Integer masterId = Integer.valueOf(masterKeyId.trim());
            EncryptionAlgorithm masterAlgorithm = EncryptionAlgorithm.valueOf(masterKeyAlgorithm.trim());
            Keystore keystore = new Keystore(new KeystoresConfig(Paths.get(keystoresDirectory)));
            CryptoMetaData master = keystore.getKey(masterId);
            if (master.getAlgorithm() != masterAlgorithm) {
                return invalid("Master key " + masterId + " is a " + master.getAlgorithm() + " key, not " + masterAlgorithm);
            }
            // The unwrapped key is discarded: a verified GCM tag is what proves the two keys fit
            // together.
            ConfigurationKeyWrapper.unwrap(master.getKey(), masterAlgorithm, encryptionKey, keyAlgorithm);
            return new ValidationResult(ValidationResult.Type.VALID, null);
        } catch (IllegalArgumentException e) {
            return invalid(e.getMessage());
        } catch (IllegalStateException e) {
            // Raised by the keystore when its file cannot be read or a stored key cannot be
            // recovered.
            return invalid(e.getMessage());
        } catch (GeneralSecurityException e) {
            return invalid("The configuration encryption key does not fit master key " + masterKeyId + ": " + e.getMessage());
        }
    }

    private static ValidationResult invalid(String message) {
        return new ValidationResult(ValidationResult.Type.INVALID, message);
    }

    private Validator() {
    }
}
