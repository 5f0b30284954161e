/*
 * Gives the app's cryptography one entry point. RSA calls for login and session keys go straight
 * to the session service, and symmetric encrypt and decrypt calls go to the encrypted-attributes
 * service. Key rotation writes a new asset key and marks it current. Password and secret hashes
 * are computed here with no other service. The salt from generateSalt must be kept with the hash
 * made from it, because verifyPassword recomputes the hash from that same salt.
 */
package com.elverel.domain.user.auth;

import com.elverel.auth.SecurityUtils;
import com.elverel.core.encryption.AssetKeyManagementService;
import com.elverel.core.encryption.AssetKeyMetaData;
import com.elverel.core.encryption.AssetKeyStore;
import com.elverel.core.encryption.AssetKeyStoreException;
import com.elverel.core.encryption.EncryptionAlgorithmSelector;
import com.elverel.core.encryption.IAssetKeyMetaDataDao;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.session.SessionService;
import com.vallalor.core.config.IAppConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The RSA key pairs of login and other sessions are kept by the session service, so the RSA
 * methods hand on to it; the symmetric ones use the server's asset keys. Passwords and secrets are
 * hashed as the repository stores them: hex SHA-1 of secret || "fnord" || salt (the scheme of
 * crypto.secrets.TableauSHA1 and of the empty-password migration), with a base64 salt of 18 random
 * bytes.
 */
@Service
public class EncryptionService implements IEncryptionService {
    private static final String HASH_INPUT_CONSTANT = "fnord";
    private static final int SALT_SIZE_IN_BYTES = 18;
    /**
     * One generator is shared by all callers; SecureRandom is safe for concurrent use, so salts
     * for parallel requests need no locking.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private final SessionService m_sessionService;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final AssetKeyManagementService m_assetKeyManagementService;
    private final IAssetKeyMetaDataDao m_assetKeyMetaDataDao;
    private final EncryptionAlgorithmSelector m_algorithmSelector;
    private final IAppConfig m_app;

    /**
     * The session service arrives as a lazy proxy that Spring resolves on its first call, so
     * building this service does not require the session service to exist yet.
     */
    @Autowired
    public EncryptionService(@Lazy SessionService sessionService,
                             IEncryptedAttributesService encryptedAttributesService,
                             AssetKeyManagementService assetKeyManagementService,
                             IAssetKeyMetaDataDao assetKeyMetaDataDao,
                             EncryptionAlgorithmSelector algorithmSelector,
                             IAppConfig app) {
        m_sessionService = sessionService;
        m_encryptedAttributesService = encryptedAttributesService;
        m_assetKeyManagementService = assetKeyManagementService;
        m_assetKeyMetaDataDao = assetKeyMetaDataDao;
        m_algorithmSelector = algorithmSelector;
        m_app = app;
    }

    @Override
    public String encryptData(PublicKey pubKey, String message) throws IOException {
        return m_sessionService.encryptData(pubKey, message);
    }

    /** With privateKeyExtraction the key is taken out of the session: its token is deleted after use. */
    @Override
    public String decrypt(String ciphertext, String sessionToken, boolean privateKeyExtraction)
            throws MissingDataException {
        // The session service takes the token first and the ciphertext second, the reverse of this
        // method's parameters; keep the swap when changing either signature.
        return m_sessionService.decrypt(sessionToken, ciphertext, privateKeyExtraction);
    }

    @Override
    public PublicKey getPublicKey(ISession session) throws IOException {
        return m_sessionService.getPublicKey(session);
    }

    @Override
    public PublicKey getPublicKeyForLoginSession() throws IOException {
        return m_sessionService.getPublicKeyForLoginSession(false);
    }

    @Override
    public PrivateKey getPrivateKey(ISession session) throws MissingDataException {
        return m_sessionService.getPrivateKey(session.getSessionToken());
    }

    /** A new asset key of the default algorithm is made and becomes the one new values use. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void reInitializeSymmetricEncryptionParameters() {
        try {
            // The new key's id comes from the metadata DAO and its algorithm from the selector's
            // default; the store creates the key material and returns the metadata describing it.
            AssetKeyMetaData created = new AssetKeyStore(m_app).createKey(m_assetKeyMetaDataDao.getNextKeyId(),
                    m_algorithmSelector.getDefaultAlgorithm());
            m_assetKeyManagementService.saveAssetKeyMetadata(created);
            // The marker moves only after the metadata is saved, so a failure while saving leaves
            // the previous key current.
            m_assetKeyManagementService.setCurrentAssetKeyMarker(created);
        } catch (IOException | AssetKeyStoreException e) {
            // Wrapped as an unchecked exception, which the rollbackFor setting also turns into a
            // rollback.
            throw new IllegalStateException("Cannot make a new asset key", e);
        }
    }

    @Override
    public EncryptedAttribute symmetricEncrypt(String plainText) {
        return m_encryptedAttributesService.encryptAttribute(plainText);
    }

    @Override
    public UnencryptedAttribute symmetricDecrypt(EncryptedAttribute encryptedAttribute) {
        return m_encryptedAttributesService.decryptAttribute(encryptedAttribute);
    }

    @Override
    public boolean verifyPassword(String inputPassword, String salt, String hash) {
        // The parameters are reordered: this method takes the salt before the hash, and the verify
        // method takes the hash before the salt.
        return verifyTableauSHA1Password(inputPassword, hash, salt);
    }

    @Override
    public String calculatePasswordHash(String password, String salt) {
        return calculateTableauSHA1PasswordHash(password, salt);
    }

    @Override
    public String generateSalt() {
        // 18 bytes encode to exactly 24 base64 characters with no padding, since 18 is a multiple
        // of 3.
        byte[] salt = new byte[SALT_SIZE_IN_BYTES];
        SECURE_RANDOM.nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt);
    }

    /** The site's encryption token is the key id of its session key pair. */
    @Override
    public void deleteEncryptionToken(String site) {
        m_sessionService.deleteEncryptionToken(site);
    }

    @Override
    public String calculateTableauSHA1PasswordHash(String secret, String salt) {
        // A missing secret or salt gives null instead of a hash; verifyTableauSHA1Password turns
        // that null into a failed check.
        if (secret == null || salt == null) {
            return null;
        }
        // The secret, the constant and the salt are joined in that order and hashed to 40
        // lowercase hex characters; a stored hash must come from this exact order.
        return DigestUtils.sha1Hex(secret + HASH_INPUT_CONSTANT + salt);
    }

    @Override
    public boolean verifyTableauSHA1Password(String secret, String hash, String salt) {
        String actual = calculateTableauSHA1PasswordHash(secret, salt);
        // Both hex strings are compared as UTF-8 bytes through SecurityUtils.slowEquals. A null
        // stored hash or a null computed hash fails before any comparison. Because sha1Hex yields
        // lowercase, a stored hash in uppercase never matches.
        return actual != null && hash != null && SecurityUtils.slowEquals(
                actual.getBytes(StandardCharsets.UTF_8), hash.getBytes(StandardCharsets.UTF_8));
    }
}
