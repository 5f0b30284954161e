package com.vallalor.keymanagement;

import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyID;

import java.util.Objects;

/**
 * A newly made key and the id it is kept under.
 */
public final class KeyGenerationResult {

    private final KeyID m_keyID;
    private final IKey m_key;

    public KeyGenerationResult(KeyID keyID, IKey key) {
        m_keyID = Objects.requireNonNull(keyID, "keyID");
        m_key = Objects.requireNonNull(key, "key");
    }

    public KeyID getKeyID() {
        return m_keyID;
    }

    public IKey getKey() {
        return m_key;
    }
}
