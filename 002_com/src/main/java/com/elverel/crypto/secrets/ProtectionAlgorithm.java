package com.elverel.crypto.secrets;

/**
 * Identifies the protection algorithm used to create a protected secret.
 */
public enum ProtectionAlgorithm
{
    /**
     * Tableau's legacy password protection scheme.  No longer recommended due to inadequate strength of
     * the hashing algorithm and lack of hash iterations, but kept for legacy support.
     */
    TABLEAU_SHA1("[t0]"),

    /**
     * Tableau's password protection scheme applying PBKDF2 with HMAC-SHA512 to a salted SHA-1 hash,
     * with many hash iterations (see {@link TableauPBKDF2.Config}).
     */
    TABLEAU_PBKDF2("[t1]");

    static final int IDENTIFIER_LENGTH = 4;

    private final String m_identifier;

    private ProtectionAlgorithm(String identifier)
    {
        m_identifier = identifier;
    }

    /**
     * Gets the identifier of this protection algorithm. The identifier is typically the first few characters of
     * a protected secret, and indicates the "flavor" of the algorithm used to protect a secret.
     *
     * @return The identifier.
     */
    public String getIdentifier()
    {
        return m_identifier;
    }
}
