/*
 * Holds one crypto configuration built from text values. A Builder parses each id and algorithm as
 * it is set, build() refuses to finish while any of the six values is missing, and the result only
 * exposes them through the ICryptoConfig getters. Every field is final and set once from the
 * builder, so a built configuration does not change; the builder itself can still be changed and
 * built again.
 */
package com.vallalor.crypto.config;

import com.vallalor.crypto.EncryptionAlgorithm;
import java.nio.file.Path;
import java.util.Objects;

/** A crypto configuration read from properties (ids as decimal text, algorithms by name). */
public class BaseCryptoConfig implements ICryptoConfig {
    private final Integer m_masterKeyId;
    private final EncryptionAlgorithm m_masterKeyAlgorithm;
    private final Integer m_encryptionKeyId;
    private final EncryptionAlgorithm m_encryptionKeyAlgorithm;
    private final String m_encryptionKey;
    private final Path m_keystoresDirectory;

    /**
     * Reached only through build(), so each field here has already passed the null checks.
     */
    private BaseCryptoConfig(Builder builder) {
        m_masterKeyId = builder.m_masterKeyId;
        m_masterKeyAlgorithm = builder.m_masterKeyAlgorithm;
        m_encryptionKeyId = builder.m_encryptionKeyId;
        m_encryptionKeyAlgorithm = builder.m_encryptionKeyAlgorithm;
        m_encryptionKey = builder.m_encryptionKey;
        m_keystoresDirectory = builder.m_keystoresDirectory;
    }

    @Override
    public Integer getActiveMasterKeyId() {
        return m_masterKeyId;
    }

    @Override
    public EncryptionAlgorithm getActiveMasterKeyAlgorithm() {
        return m_masterKeyAlgorithm;
    }

    @Override
    public Integer getActiveConfigurationEncryptionKeyId() {
        return m_encryptionKeyId;
    }

    @Override
    public EncryptionAlgorithm getActiveConfigurationEncryptionAlgorithm() {
        return m_encryptionKeyAlgorithm;
    }

    @Override
    public String getActiveConfigurationEncryptionKey() {
        return m_encryptionKey;
    }

    @Override
    public Path getKeystoresDirectory() {
        return m_keystoresDirectory;
    }

    @Override
    public String toString() {
        // The wrapped key is left out.
        return "BaseCryptoConfig{masterKeyId=" + m_masterKeyId + ", masterKeyAlgorithm=" + m_masterKeyAlgorithm
            + ", encryptionKeyId=" + m_encryptionKeyId + ", encryptionKeyAlgorithm=" + m_encryptionKeyAlgorithm
            + ", keystoresDirectory=" + m_keystoresDirectory + "}";
    }

    /** Builds a configuration; every value is required. */
    public static class Builder {
        private Integer m_masterKeyId;
        private EncryptionAlgorithm m_masterKeyAlgorithm;
        private Integer m_encryptionKeyId;
        private EncryptionAlgorithm m_encryptionKeyAlgorithm;
        private String m_encryptionKey;
        private Path m_keystoresDirectory;

        public Builder withMasterKeyId(String masterKeyId) {
            // Surrounding spaces are dropped before parsing, so " 7 " gives 7; non-numeric text
            // throws NumberFormatException at this call, not at build().
            m_masterKeyId = Integer.valueOf(masterKeyId.trim());
            return this;
        }

        public Builder withMasterKeyAlgorithm(String algorithm) {
            // The name is trimmed and then passed to EncryptionAlgorithm.valueOf, which throws
            // IllegalArgumentException when no constant matches.
            m_masterKeyAlgorithm = EncryptionAlgorithm.valueOf(algorithm.trim());
            return this;
        }

        public Builder withEncryptionKeyId(String encryptionKeyId) {
            // Parsed the same way as the master key id.
            m_encryptionKeyId = Integer.valueOf(encryptionKeyId.trim());
            return this;
        }

        public Builder withEncryptionKeyAlgorithm(String algorithm) {
            m_encryptionKeyAlgorithm = EncryptionAlgorithm.valueOf(algorithm.trim());
            return this;
        }

        public Builder withEncryptionKey(String wrappedKey) {
            // Stored as given; ConfigurationKeyWrapper.unwrap trims and decodes it later.
            m_encryptionKey = wrappedKey;
            return this;
        }

        public Builder withKeystoresDirectory(Path keystoresDirectory) {
            m_keystoresDirectory = keystoresDirectory;
            return this;
        }

        public ICryptoConfig build() {
            // The checks run in field order, so the first missing value names itself in the
            // NullPointerException message, e.g. "master key id" when nothing was set.
            Objects.requireNonNull(m_masterKeyId, "master key id");
            Objects.requireNonNull(m_masterKeyAlgorithm, "master key algorithm");
            Objects.requireNonNull(m_encryptionKeyId, "encryption key id");
            Objects.requireNonNull(m_encryptionKeyAlgorithm, "encryption key algorithm");
            Objects.requireNonNull(m_encryptionKey, "encryption key");
            Objects.requireNonNull(m_keystoresDirectory, "keystores directory");
            return new BaseCryptoConfig(this);
        }
    }
}
