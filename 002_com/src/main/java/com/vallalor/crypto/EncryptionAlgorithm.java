package com.vallalor.crypto;

/**
 * The encryption algorithms keys are made for: the JCA name of the cipher and the key size.
 */
public enum EncryptionAlgorithm {
    AES_GCM_256("AES", "AES/GCM/NoPadding", 256);

    private final String m_keyAlgorithm;
    private final String m_transformation;
    private final int m_keySize;

    EncryptionAlgorithm(String keyAlgorithm, String transformation, int keySize) {
        m_keyAlgorithm = keyAlgorithm;
        m_transformation = transformation;
        m_keySize = keySize;
    }

    /** The JCA algorithm of the keys ("AES"). */
    public String getKeyAlgorithm() {
        return m_keyAlgorithm;
    }

    /** The JCA cipher transformation. */
    public String getTransformation() {
        return m_transformation;
    }

    /** The key size in bits. */
    public int getKeySize() {
        return m_keySize;
    }
}
