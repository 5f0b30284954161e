package com.vallalor.crypto.config;

import com.vallalor.crypto.EncryptionAlgorithm;
import java.nio.file.Path;

/**
 * The crypto configuration of a cluster: the active master key (kept in the keystores directory)
 * and the active configuration encryption key (kept wrapped by the master key).
 */
public interface ICryptoConfig {

    Integer getActiveMasterKeyId();

    EncryptionAlgorithm getActiveMasterKeyAlgorithm();

    Integer getActiveConfigurationEncryptionKeyId();

    EncryptionAlgorithm getActiveConfigurationEncryptionAlgorithm();

    /** The configuration encryption key, wrapped by the master key (Base64). */
    String getActiveConfigurationEncryptionKey();

    Path getKeystoresDirectory();
}
