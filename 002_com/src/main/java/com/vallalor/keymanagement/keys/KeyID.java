package com.vallalor.keymanagement.keys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

/**
 * The id of a key kept by the key management.
 */
public final class KeyID {

    private final String m_id;

    public KeyID(String id) {
        m_id = Objects.requireNonNull(id, "id");
    }

    public String get() {
        return m_id;
    }

    /**
     * What audit records name the key by: a digest of the id (the first 16 hex digits of its
     * SHA-256), so that the records tell keys apart without holding their ids.
     */
    public String getAuditID() {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256").digest(m_id.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KeyID && m_id.equals(((KeyID) other).m_id);
    }

    @Override
    public int hashCode() {
        return m_id.hashCode();
    }

    @Override
    public String toString() {
        return "KeyID(" + getAuditID() + ")";
    }
}
