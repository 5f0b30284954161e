/*
 * Carries the encryption algorithm a key is to be made for, set through a Builder; build throws a
 * NullPointerException when no algorithm was set.
 */
package com.vallalor.keymanagement.encryption;

import com.vallalor.crypto.EncryptionAlgorithm;

import java.util.Objects;

/**
 * What a key is to be made for.
 */
public final class EncryptionParameters {

    private final EncryptionAlgorithm m_encryptionAlgorithm;

    private EncryptionParameters(Builder builder) {
        m_encryptionAlgorithm = Objects.requireNonNull(builder.m_encryptionAlgorithm, "encryptionAlgorithm");
    }

    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return m_encryptionAlgorithm;
    }

    /**
     * A builder can be reused: each build copies its current algorithm into a new instance.
     */
    public static class Builder {
        private EncryptionAlgorithm m_encryptionAlgorithm;

        public Builder withEncryptionAlgorithm(EncryptionAlgorithm encryptionAlgorithm) {
            m_encryptionAlgorithm = encryptionAlgorithm;
            return this;
        }

        public EncryptionParameters build() {
            return new EncryptionParameters(this);
        }
    }
}
