package com.elverel.domain.user.auth;

public final class PublicKey {
    private final String m_sessionToken;
    private final String m_publicKeyExp;
    private final String m_publicKeyMod;

    /**
     * Argument order is session token, exponent, modulus, the reverse of PrivateKey's
     * modulus-then-exponent. All three are strings, so a swap still compiles.
     */
    public PublicKey(String sessionToken, String publicKeyExp, String publicKeyMod) {
        m_sessionToken = sessionToken;
        m_publicKeyExp = publicKeyExp;
        m_publicKeyMod = publicKeyMod;
    }

    /**
     * Get the token representing the session this key is associated with
     */
    public String getSessionToken() {
        return m_sessionToken;
    }

    /**
     * Get the exponent component of the public key
     */
    public String getPublicKeyExp() {
        return m_publicKeyExp;
    }

    /**
     * Get the modulus (a.k.a. 'n') component of the public key
     */
    public String getPublicKeyMod() {
        return m_publicKeyMod;
    }
}
