package com.elverel.domain.user.auth;

public final class PrivateKey {
    private final String m_privateKeyExp;
    private final String m_privateKeyMod;

    /**
     * Argument order is modulus first, then exponent. Both are strings, so swapping them still
     * compiles.
     */
    public PrivateKey(String privateKeyMod, String privateKeyExp) {
        m_privateKeyExp = privateKeyExp;
        m_privateKeyMod = privateKeyMod;
    }

    /**
     * Get the exponent component of the private key
     */
    public String getPrivateKeyExp() {
        return m_privateKeyExp;
    }

    /**
     * Get the modulus (a.k.a. 'n') component of the private key
     */
    public String getPrivateKeyMod() {
        return m_privateKeyMod;
    }
}
