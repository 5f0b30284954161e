package com.elverel.crypto.secrets;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Password hash based on PBKDF2, v2
 *
 * A protected secret has the format:
 *
 * [identifier]salt$hex-encoded-iteration-count$base64-encoded-pbkdf2-hash
 *
 * where:
 *
 * identifier is literally the string "[t1]", which will force this protected secrets to be parsed by TableauPBKDF2.
 *
 * salt is the base64 encoded random salt of the inner TableauSHA1 hash.
 *
 * hex-encoded-iteration-count is the number of iterations in question in hexadecimal format.
 *
 * base64-encoded-pbkdf2-hash is the base64 encoded PBKDF2 (HMAC-SHA512) output over the inner SHA-1 hash.
 */
class TableauPBKDF2 implements ISecretProtector
{
    private static final int KEY_LENGTH = 160;
    private static final Config DEFAULT_CONFIG = new Config(10000, 100, 50000);
    private final TableauSHA1 m_tabSHA1;
    private final TableauPBDKF2ProtectedSerializer m_serializer;
    private final Config m_config;

    /**
     * Configuration parameters for use with the hashing algorithm.
     */
    static class Config
    {
        private final int m_targetIterations;
        private final int m_minIterations;
        private final int m_maxIterations;

        /**
         *
         * @param targetIterations The target number of HMAC iterations used when making/saving new hashes of plaintext passwords. Has no effect on in the hashing
         *            of incoming passwords.
         * @param minIterations The minimum permissible number of HMAC iterations when verifying password hashes. If the number of iterations in
         *            a given hash is less than this number, the hash does not match.
         * @param maxIterations The maximum permissible number of HMAC iterations when verifying password hashes. If the number of iterations in
         *            a given hash is greater than this number, the hash does not match.
         */
        Config(int targetIterations, int minIterations, int maxIterations)
        {
            m_targetIterations = targetIterations;
            m_minIterations = minIterations;
            m_maxIterations = maxIterations;
        }
    }

    /**
     * Creates a TableauPBKDF2 instance with the default configuration, {@link #DEFAULT_CONFIG}.
     */
    TableauPBKDF2(TableauSHA1 tableauSHA1)
    {
        this(tableauSHA1, DEFAULT_CONFIG);
    }

    /**
     * Creates a TableauPBKDF2 instance with the specified configuration
     */
    TableauPBKDF2(TableauSHA1 tableauSHA1, Config config)
    {
        m_tabSHA1 = tableauSHA1;
        m_serializer = new TableauPBDKF2ProtectedSerializer();
        m_config = config;
    }

    /**
     * This method protects the given password indirectly - the password is first protected with TableauSHA1 and the
     * actual work is delegated to {@link #protectTableauSHA1Hash(TableauSHA1.TableauSHA1Protected)}.
     */
    @Override
    public String protect(CharSequence plaintextSecret)
    {
        TableauSHA1.TableauSHA1Protected sha1Protected = m_tabSHA1.innerProtect(plaintextSecret);

        return protectTableauSHA1Hash(sha1Protected);
    }

    /**
     * Applies PBKDF2 to the hash of a TableauSHA1 protected secret, reusing its salt.
     */
    String protectTableauSHA1Hash(TableauSHA1.TableauSHA1Protected sha1Protected)
    {
        String pbkdf2Plaintext = sha1Protected.getHash();
        String salt = sha1Protected.getSalt();

        String hash = calculateHash(pbkdf2Plaintext, salt, m_config.m_targetIterations);

        TableauPBDKF2Protected result = new TableauPBDKF2Protected(salt, hash, m_config.m_targetIterations);

        return m_serializer.serialize(result);
    }

    /**
     * This is the matching function for TableauPBKDF2, whereby a plaintext password is checked against
     * a protected secret, and returns <code>true</code> if the given plaintext matches, or <code>false</code> otherwise.
     *
     * If the number of iterations in the protected secret is less than the configured minimum, or greater than
     * the configured maximum, then return false.
     */
    @Override
    public boolean matches(CharSequence plaintextSecret, String protectedSecret)
    {
        if (null == protectedSecret || null == plaintextSecret)
            return false;

        Optional<TableauPBDKF2Protected> optionalExpected = m_serializer.parse(protectedSecret);

        if (!optionalExpected.isPresent())
            return false;

        TableauPBDKF2Protected expected = optionalExpected.get();

        if (expected.m_iterations > m_config.m_maxIterations || expected.m_iterations < m_config.m_minIterations)
            return false;

        /* Client *must* use the salt and iteration count from the protected secret in order to reproduce the hash.
         */

        String actualSHA1Hash = m_tabSHA1.calculateHash(plaintextSecret, expected.getSalt());

        String actualPBKDF2Hash = calculateHash(actualSHA1Hash, expected.getSalt(), expected.getIterations());

        return expected.getHash().equals(actualPBKDF2Hash);
    }

    /**
     * Attempt to parse a Protected Secret which <em>should</em> be in the format:
     * [t1]salt$iterations$hash
     *
     * Examples:
     * <ul>
     * <li><code>[t1]iyp30C6/V5kd9Qm8tQF9DsXqOUg=$2bde$s/AUgTOD/W3p59JHi5Vvn/bJeFc=</code></li>
     * <li><code>[t1]1qCbwIPdCKe8I/lqfXTtRFP54so=$2bde$yX6cBjp74gPdFJmG7rgUoT/zeXE=</code></li>
     * </ul>
     *
     * @return An object representing the protected secret or empty if it couldn't be parsed as expected.
     */
    Optional<TableauPBDKF2Protected> parse(String protectedSecret)
    {
        return m_serializer.parse(protectedSecret);
    }

    private String calculateHash(String plaintext, String salt, int iterationCount)
    {
        char[] plaintextChars = plaintext.toCharArray();

        final byte[] saltBytes = salt.getBytes(StandardCharsets.UTF_8);

        try
        {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512");
            PBEKeySpec spec = new PBEKeySpec(plaintextChars, saltBytes, iterationCount, KEY_LENGTH);
            SecretKey key = keyFactory.generateSecret(spec);
            return Base64.getEncoder().encodeToString(key.getEncoded());
        }
        catch (NoSuchAlgorithmException | InvalidKeySpecException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Represents a TableauPBKDF2 protected secret.
     */
    private static class TableauPBDKF2Protected
    {
        private final String m_salt;
        private final String m_hash;
        private final int m_iterations;

        TableauPBDKF2Protected(String salt, String hash, int iterations)
        {
            m_salt = salt;
            m_hash = hash;
            m_iterations = iterations;
        }

        String getSalt()
        {
            return m_salt;
        }

        String getHash()
        {
            return m_hash;
        }

        int getIterations()
        {
            return m_iterations;
        }
    }

    /**
     * Simple serialization for TableauPBDKF2Protected.
     */
    static class TableauPBDKF2ProtectedSerializer
    {
        private static final String PATTERN_STRING =
                Pattern.quote(ProtectionAlgorithm.TABLEAU_PBKDF2.getIdentifier()) + "(.+?)" + Pattern.quote("$") + "([0-9a-fA-F]+)" + Pattern.quote("$") + "(.{28})";
        private static final Pattern PATTERN = Pattern.compile(PATTERN_STRING);
        private static final int PATTERN_SALT_POSITION = 1;
        private static final int PATTERN_ITERATION_POSITION = 2;
        private static final int PATTERN_HASH_POSITION = 3;
        private static final String OUTPUT_FORMAT = ProtectionAlgorithm.TABLEAU_PBKDF2.getIdentifier() + "%s$%s$%s";
        private static final int ITERATION_COUNT_RADIX = 16;

        Optional<TableauPBDKF2Protected> parse(String protectedSecret)
        {
            Matcher matcher = PATTERN.matcher(protectedSecret);

            if (!matcher.matches())
                return Optional.empty();

            String saltString = matcher.group(PATTERN_SALT_POSITION);
            int iterations = Integer.parseInt(matcher.group(PATTERN_ITERATION_POSITION), ITERATION_COUNT_RADIX);
            String hash = matcher.group(PATTERN_HASH_POSITION);

            return Optional.of(new TableauPBDKF2Protected(saltString, hash, iterations));
        }

        String serialize(TableauPBDKF2Protected pbdkf2Protected)
        {
            return String.format(OUTPUT_FORMAT, pbdkf2Protected.getSalt(), Integer.toString(pbdkf2Protected.getIterations(), ITERATION_COUNT_RADIX),
                                 pbdkf2Protected.getHash());
        }
    }
}
