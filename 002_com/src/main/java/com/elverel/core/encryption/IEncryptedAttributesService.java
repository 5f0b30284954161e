package com.elverel.core.encryption;

import com.elverel.domain.content.IEncryptionProperty;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.auth.UnencryptedAttribute;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.List;

/**
 * Encrypts and decrypts the attributes the repository stores encrypted (keychains, secrets) with
 * the server's asset keys, and decrypts values a client encrypted with a session's RSA public key.
 */
public interface IEncryptedAttributesService
{
    /** The id of the asset key new values are encrypted with. */
    int getCurrentAssetKeyId();

    /** Encrypts with the current asset key; the result names the key used. */
    EncryptedAttribute encryptAttribute(String plainText);

    /** Decrypts with the asset key the attribute names. */
    UnencryptedAttribute decryptAttribute(EncryptedAttribute encryptedAttribute);

    /**
     * Decrypts a value encrypted with the RSA public key whose private key is (modulus, exponent).
     */
    String decryptRsaValue(BigInteger modulus, BigInteger privateExponent, String encryptedValue)
            throws GeneralSecurityException;

    /**
     * Decrypts a keychain sent by a client: the symmetric key is encrypted with the session's RSA
     * public key, the keychain with that symmetric key.
     */
    String decryptKeychain(String modulus, String privateExponent, String encryptedKey, String encryptedKeychain)
            throws GeneralSecurityException;

    /**
     * Re-encrypts each item with the asset key the property names, storing the result as the
     * item's new attribute.
     */
    void reencryptKeychainList(List<IEncryptedKeychainColumnItem> items, IEncryptionProperty encryptTo);
}
