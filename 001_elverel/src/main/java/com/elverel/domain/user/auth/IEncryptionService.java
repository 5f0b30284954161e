package com.elverel.domain.user.auth;

import com.elverel.domain.exception.MissingDataException;

import java.io.IOException;

/**
 * API for encrypting/decrypting data (currently exposes both RSA and AES implementations)
 * The RSA functionality is implicitly intended to be used for a LogonSession scope
 */
public interface IEncryptionService {
    /**
     * Encrypt message with supplied public key
     *
     * @param pubKey the public key to use
     * @param message the message to encrypt
     * @return The encrypted message
     * @throws IOException if the message cannot be encrypted
     */
    String encryptData(PublicKey pubKey, String message) throws IOException;

    /**
     * Decrypt supplied ciphertext
     *
     * @param ciphertext message to be decrypted
     * @param sessionToken the token representing the session on which the message was encrypted
     * @param privateKeyExtraction set to true when you want the private key
     * @return the decrypted text
     * @throws MissingDataException if the private key cannot be found
     */
    String decrypt(String ciphertext, String sessionToken, boolean privateKeyExtraction) throws MissingDataException;

    /**
     * Returns the public key tied to the given session. Its session token is the value later
     * passed to decrypt so the matching private key can be located.
     */
    PublicKey getPublicKey(ISession session) throws IOException;

    /**
     * Get the public key for the current login session. Used from a login service.
     *
     * @return public key associated with the current session; never null
     * @throws IOException if the public key cannot be obtained
     */
    PublicKey getPublicKeyForLoginSession() throws IOException;

    /**
     * Counterpart of getPublicKey for the same session. Throws MissingDataException instead of
     * IOException, as decrypt does when the private key cannot be found. The components come back
     * as strings in this package's PrivateKey, not as a java.security key.
     */
    PrivateKey getPrivateKey(ISession session) throws MissingDataException;

    /**
     * Reinitialize the salt and cryptographic key used for symmetric encryption and decryption
     * The resulting key and salt will be used by the symmetric encrypt and decrypt methods
     */
    void reInitializeSymmetricEncryptionParameters();

    /**
     * Encrypts a string with the symmetric cipher.
     *
     * @return the encrypted attribute
     */
    EncryptedAttribute symmetricEncrypt(String plainText);

    /**
     * Decrypts a string using the symmetric cipher and returns the result.
     */
    UnencryptedAttribute symmetricDecrypt(EncryptedAttribute encryptedAttribute);

    /**
     * Verify if the specified password is the right password for the salt/hash pair
     *
     * @param inputPassword the password to be tested
     * @param salt Random salt used when hashing the password
     * @param hash the hash corresponding to the stored password
     * @return true if the password is verified, false otherwise
     */
    boolean verifyPassword(String inputPassword, String salt, String hash);

    /**
     * This computes the password hash. It should only be used from encryption utilities. This should not be used
     * for verifying a user's password. Use verifyPassword instead.
     *
     *
     * @param password clear-text password to hash
     * @param salt user's salt
     * @return The hashed and salted user password.
     */
    String calculatePasswordHash(String password, String salt);

    /**
     * This generates a user's password salt. The salt needs to be saved off after its generated.
     *
     * @return The user's password salt.
     */
    String generateSalt();

    /**
     * Delete the existing encryption token
     *
     * @param site site which contains the encrypted data
     */
    void deleteEncryptionToken(String site);

    /** The salted SHA-1 hash of a secret, in the form that verifyTableauSHA1Password checks. */
    String calculateTableauSHA1PasswordHash(String secret, String salt);

    /** Whether the secret, salted with salt, hashes to hash. */
    boolean verifyTableauSHA1Password(String secret, String hash, String salt);
}
