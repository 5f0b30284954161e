package com.elverel.crypto.secrets;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Password hash based on SHA-1, v1
 *
 * A protected secret has the format:
 *
 * [identifier]base64-encoded-random-salt$fnord-hash
 *
 * where:
 *
 * identifier is literally the string "[t0]", which will force this protected secrets to be parsed by TableauSHA1.
 *
 * base64-encoded-random-salt is a base64 encoded random salt
 *
 * fnord-hash is the string output by sha1Hex( p || "fnord" || s )
 */
class TableauSHA1 implements ISecretProtector
{
    private static final int SALT_SIZE_IN_BYTES = 18; // 18 bytes = 24 chars base64
    private static final String HASH_INPUT_CONSTANT = "fnord";

    private static final String PATTERN_STRING = Pattern.quote(ProtectionAlgorithm.TABLEAU_SHA1.getIdentifier()) + "(.*?)" + Pattern.quote("$") + "(.{40})";
    private static final Pattern PATTERN = Pattern.compile(PATTERN_STRING);
    private static final int PATTERN_SALT_POSITION = 1;
    private static final int PATTERN_HASH_POSITION = 2;

    private static final String OUTPUT_FORMAT = ProtectionAlgorithm.TABLEAU_SHA1.getIdentifier() + "%s$%s";

    /**
     * Simple interface to define how salts will be generated.
     */
    interface ISaltProvider
    {
        /**
         * Generate a new string which will be used as the "random salt" in the TableauSHA1 protected secret.
         *
         * @return a new salt string
         */
        String generateSalt();
    }

    /**
     * Provides a simple object-oriented representation of the TableauSHA1 protected secret format.
     *
     * It is package-protected so other SecretProtector implementations can use it, as long as it comes from the
     * same TableauSHA1 object used by the SecretProtector which is generating its parts.
     */
    static class TableauSHA1Protected
    {
        private final String m_salt;
        private final String m_hash;

        TableauSHA1Protected(String salt, String hash)
        {
            m_salt = salt;
            m_hash = hash;
        }

        /**
         * @return the salt from a TableauSHA1Protected secret.
         */
        String getSalt()
        {
            return m_salt;
        }

        /**
         * @return the hash from a TableauSHA1Protected secret, i.e. the hash(p || "fnord" || s) component.
         */
        String getHash()
        {
            return m_hash;
        }
    }

    /**
     * Creates a TableauSHA1 instance which uses a random salt generator.
     */
    TableauSHA1()
    {
        this(new ISaltProvider()
        {
            private final SecureRandom m_random = new SecureRandom();

            /**
             * Returns a base64 representation of a 144-bit salt.
             */
            @Override
            public String generateSalt()
            {
                byte[] salt = new byte[SALT_SIZE_IN_BYTES];
                m_random.nextBytes(salt);
                return Base64.getEncoder().encodeToString(salt);
            }
        });
    }

    /**
     * Equivalent to using the default constructor, but allows control over salt values.
     * @param saltProvider salt provider.
     */
    TableauSHA1(ISaltProvider saltProvider)
    {
        m_saltProvider = saltProvider;
    }

    private final ISaltProvider m_saltProvider;

    /**
     * This method protects the given password using {@link #innerProtect(CharSequence)} and serializes the result.
     */
    @Override
    public String protect(CharSequence plaintextSecret)
    {
        TableauSHA1Protected sha1Protected = innerProtect(plaintextSecret);
        return String.format(OUTPUT_FORMAT, sha1Protected.getSalt(), sha1Protected.getHash());
    }

    /**
     * This is the matching function for TableauSHA1, whereby a plaintext password is checked against
     * a protected secret, and returns <code>true</code> if the given plaintext matches, or <code>false</code> otherwise.
     */
    @Override
    public boolean matches(CharSequence plaintextSecret, String protectedSecret)
    {
        if (null == plaintextSecret)
            return false;

        Optional<TableauSHA1Protected> expected = parse(protectedSecret);

        if (!expected.isPresent())
            return false;

        String actualHash = calculateHash(plaintextSecret, expected.get().getSalt());

        return expected.get().getHash().equals(actualHash);
    }

    /**
     * Attempt to parse a Protected Secret which <em>should</em> be in the format:
     * [t0]salt$hash
     *
     * Examples:
     * <ul>
     * <li><code>[t0]iyp30C6/V5kd9Qm8tQF9DsXqOUg=$7ed97c2f11c14cb7d80f1d51a820072d28def42a</code></li>
     * <li><code>[t0]1qCbwIPdCKe8I/lqfXTtRFP54so=$4ee717965270b89187b92c8457633d8db80a432c</code></li>
     * </ul>
     *
     * @return An object representing the protected secret or empty if the protected secret is <code>null</code> or if it couldn't be parsed as expected.
     */
    Optional<TableauSHA1Protected> parse(String protectedSecret)
    {
        if (null == protectedSecret)
            return Optional.empty();

        Matcher matcher = PATTERN.matcher(protectedSecret);

        if (!matcher.matches())
            return Optional.empty();

        String salt = matcher.group(PATTERN_SALT_POSITION);
        String hash = matcher.group(PATTERN_HASH_POSITION);

        return Optional.of(new TableauSHA1Protected(salt, hash));
    }

    /**
     * Package-protected method to enable calling code to protect something which may, or may not,
     * actually be a plain password.  #protect(CharSequence) is a thin wrapper on top of this method.
     */
    TableauSHA1Protected innerProtect(CharSequence plaintextSecret)
    {
        if (null == plaintextSecret)
        {
            throw new IllegalArgumentException("null plaintextSecret not allowed");
        }

        final String salt = m_saltProvider.generateSalt();
        final String hash = calculateHash(plaintextSecret, salt);
        return new TableauSHA1Protected(salt, hash);
    }

    /**
     * Calculates the hex SHA-1 hash of plaintext || "fnord" || salt.
     */
    String calculateHash(CharSequence plaintext, String salt)
    {
        final String preHash = plaintext.toString().concat(HASH_INPUT_CONSTANT).concat(salt);
        final String hashedHex = DigestUtils.sha1Hex(preHash);

        return hashedHex;
    }
}
