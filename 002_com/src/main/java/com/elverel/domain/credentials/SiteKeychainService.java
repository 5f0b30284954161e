/*
 * Stores, lists, decrypts and deletes per-site keychain entries. Each entry is kept as an
 * encrypted blob next to plain target metadata. Adding builds an outer connection map from a
 * credential target and merges it into the caller's inner keychain through Keychain. It then
 * encrypts the resulting string and persists an entity under a fresh random id. Reading by id
 * finds the entry by the user's site id plus the id, then decrypts it with the asset key id stored
 * beside it. Every single-entry lookup is scoped to the user's site, and adding or deleting also
 * requires a site or system admin.
 */
package com.elverel.domain.credentials;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.credentials.dao.ISiteKeychainDao;
import com.elverel.domain.credentials.entity.SiteKeychainEntity;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.keychain.Keychain;
import com.elverel.utils.LUIDValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SiteKeychainService {
    /**
     * Both collaborators are set once in the constructor and shared by all methods; the DAO does
     * persistence, the encryption service does both directions of the blob transform.
     */
    private ISiteKeychainDao m_siteKeychainDao;
    private IEncryptedAttributesService m_encryptedAttributesService;

    @Autowired
    public SiteKeychainService(ISiteKeychainDao siteKeychainDao,
                               IEncryptedAttributesService encryptedAttributesService) {
        m_siteKeychainDao = siteKeychainDao;
        m_encryptedAttributesService = encryptedAttributesService;
    }

    /**
     * <p>Returns the Site Keychain entries for the given user's site ID, queried with an empty target class.</p>
     * @param user Currently authenticated user, cannot be null.
     * @return A {@link java.util.List} of {@link com.elverel.domain.credentials.entity.SiteKeychainEntity} instances
     */
    public List<SiteKeychainEntity> getSiteKeychainEntriesForUser(IAuthenticatedUser user) {
        return getSiteKeychainEntriesForUserAndCredentialTargetClass(user, "");
    }

    /**
     * Read-only, and noRollbackFor on Exception keeps a thrown exception from marking an enclosing
     * transaction rollback-only.
     */
    @Transactional(
            readOnly = true,
            noRollbackFor = {Exception.class}
    )
    public List<SiteKeychainEntity> getSiteKeychainEntriesForUserAndCredentialTargetClass(IAuthenticatedUser user, String targetClass) {
        // The site comes from the user, so a null user fails here with a NullPointerException, and
        // callers can never list another site's entries.
        return m_siteKeychainDao.findSiteKeychainsBySiteIdAndTargetClass(user.getSiteId(), targetClass);
    }

    @Transactional(
            readOnly = true,
            noRollbackFor = {Exception.class}
    )
    public String getKeychainByLuid(IAuthenticatedUser user, UUID luid) {
        // Only the id is checked up front; a null user fails inside findSiteKeychainEntry when its
        // site id is read.
        Preconditions.checkNotNull(luid);

        SiteKeychainEntity entity = findSiteKeychainEntry(user, luid);
        // The stored asset key id and ciphertext are exactly what createNewSiteKeychainEntity
        // saved from encryptAttribute, so this rebuilds the same attribute for decryption.
        EncryptedAttribute encryptedAttribute = new EncryptedAttribute(entity.getAssetKeyId(), entity.getEntryXml());
        return m_encryptedAttributesService.decryptAttribute(encryptedAttribute).getPlainText();
    }

    /**
     * rollbackFor on Exception rolls back on checked exceptions too, and REQUIRED joins a caller's
     * transaction when one is open.
     */
    @Transactional(
            rollbackFor = {Exception.class},
            propagation = Propagation.REQUIRED
    )
    public void deleteSiteKeychainEntry(IAuthenticatedUser user, String luid) {
        // Check for site or server admin permission
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "only a site or server admin is allowed to perform this action");
        }

        // A null result means the string could not be turned into an id; it is reported as
        // NotFoundException with UNEXPECTED_PARAMETER_VALUE, not as an illegal argument.
        UUID luidUuid = LUIDValidator.parseLuid(luid);
        if (luidUuid == null) {
            throw new NotFoundException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Unable to delete credential for given id.");
        }

        // Throws if the entry does not exist on the user's site
        findSiteKeychainEntry(user, luidUuid);

        // Delete the entry
        m_siteKeychainDao.deleteByLuid(luidUuid);
    }

    /**
     * Public for tests, and also the shared site-scoped lookup behind getKeychainByLuid and
     * deleteSiteKeychainEntry.
     */
    @VisibleForTesting
    public SiteKeychainEntity findSiteKeychainEntry(IAuthenticatedUser user, UUID luidUuid) {
        SiteKeychainEntity siteKeychain = m_siteKeychainDao.findSiteKeychainBySiteIdAndLuid(user.getSiteId(), luidUuid);
        // A missing row becomes NotFoundException, so callers never receive null.
        if (null == siteKeychain) {
            throw new NotFoundException(CommonErrorCode.KEYCHAIN_ENTITY_NOT_FOUND, "Site Keychain entity could not be found.");
        }
        return siteKeychain;
    }

    @Transactional(
            rollbackFor = {Exception.class},
            propagation = Propagation.REQUIRED
    )
    public String addSiteKeychainEntity(IAuthenticatedUser user, ICredentialTarget target, Map<String, String> innerKeychain) {
        // Check for site or server admin permission
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "only site or server admin is allowed to perform this action");
        }

        // The new id is returned as a string so callers can later pass it to
        // deleteSiteKeychainEntry or, parsed, to getKeychainByLuid.
        UUID entryId = UUID.randomUUID();

        SiteKeychainEntity newSiteKeychainEntity = createNewSiteKeychainEntity(user, entryId, target, innerKeychain);
        m_siteKeychainDao.persist(newSiteKeychainEntity);

        return entryId.toString();
    }

    /**
     * The user is not null-checked here; it was already dereferenced by the admin check in
     * addSiteKeychainEntity.
     */
    private SiteKeychainEntity createNewSiteKeychainEntity(IAuthenticatedUser user, UUID entryId, ICredentialTarget target, Map<String, String> innerKeychain) {
        Preconditions.checkNotNull(entryId);
        Preconditions.checkNotNull(target);
        Preconditions.checkNotNull(innerKeychain);

        // Create outer connection for the keychain
        Map<String, String> outerConnection = new HashMap<String,String>();
                // The type of connection
                outerConnection.put("class", target.getTargetClass());
                // Username and endpoint are put even when null, which HashMap accepts, so these
                // keys are always present in the outer map.
                outerConnection.put("username", target.getTargetUsername());
        outerConnection.put("instanceurl", target.getTargetEndpoint());

        // The "oauth-client" attribute is always set to "server-custom";
        // the "role" attribute is only added when the target has one.
        outerConnection.put("oauth-client", "server-custom");
        // A null or empty role leaves the "role" key out entirely rather than storing an empty
        // value.
        if (!Strings.isNullOrEmpty(target.getTargetUserRole())) {
            outerConnection.put("role", target.getTargetUserRole());
        }

        // Update inner keychain connection with the outer ones.
        Keychain keychain = new Keychain();
        keychain.replaceOrPrependConnection(outerConnection, innerKeychain);

        // Encrypt the keychain blob before saving it
        EncryptedAttribute encryptedAttribute = m_encryptedAttributesService.encryptAttribute(keychain.getString());

        // Instantiate an entity with the just-encrypted attribute bits
        SiteKeychainEntity newSiteKeychainEntity = new SiteKeychainEntity();
        // The target fields are stored unencrypted beside the blob, which lets the target-class
        // list query filter without decrypting anything.
        newSiteKeychainEntity.setLuid(entryId);
        newSiteKeychainEntity.setSiteId(user.getSiteId());
        newSiteKeychainEntity.setTargetClass(target.getTargetClass());
        newSiteKeychainEntity.setTargetAuth(target.getTargetAuth());
        newSiteKeychainEntity.setTargetEndpoint(target.getTargetEndpoint());
        newSiteKeychainEntity.setTargetUserName(target.getTargetUsername());
        newSiteKeychainEntity.setTargetDb(target.getTargetDb());
        newSiteKeychainEntity.setTargetUserRole(target.getTargetUserRole());
        // The asset key id must travel with the ciphertext, because decryption in
        // getKeychainByLuid needs both.
        newSiteKeychainEntity.setAssetKeyId(encryptedAttribute.getAssetKeyId());
        newSiteKeychainEntity.setEntryXml(encryptedAttribute.getEncryptedText());

        return newSiteKeychainEntity;
    }
}
