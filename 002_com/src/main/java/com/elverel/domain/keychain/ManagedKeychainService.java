/*
 * Stores one encrypted keychain per site and serves it through a cache. Reads go through get,
 * which checks the cache or else loads the site's row, decrypts it, parses it into a Keychain and
 * caches it with the row's update time. Writes go through set and setNoThrow, which encrypt the
 * text, insert or update the row, flush, and evict the site from the cache. Admin-only operations
 * count, purge or delete entries, and the count and purge operations return early when the managed
 * keychains setting is off. Orphan detection compares keychain entries with data connections of
 * the legacy OAuth classes on the same site.
 */
package com.elverel.domain.keychain;

import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.exceptions.errorcodes.KeychainErrorCode;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.keychain.dao.IManagedKeychainDao;
import com.elverel.domain.keychain.entity.ManagedKeychainEntity;
import com.elverel.domain.keychain.exceptions.KeychainServiceException;
import com.elverel.domain.nativeapi.ConnectionConstants;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.keychain.Keychain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.PersistenceException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ManagedKeychainService implements IManagedKeychainService {

    private final Logger m_logger = LoggerFactory.getLogger(ManagedKeychainService.class);

    @Autowired
    IDataConnectionDao m_dataConnectionDao;

    @Autowired
    IManagedKeychainDao m_managedKeychainDao;

    @Autowired
    IEncryptedAttributesService m_encryptedAttributesService;

    @Autowired
    IGlobalSettingService m_globalSettingService;

    @Autowired
    IPersistenceContextDao m_persistenceContextDao;

    /**
     * Per-site cache of parsed keychains; the write paths in this class evict the site's entry
     * after their database change, so get then reloads from the table.
     */
    @Autowired
    IManagedKeychainCache m_managedKeychainCache;

    /**
     * Returns the site's keychain as text, read through the cached path in get.
     */
    public String getBySite(int siteId) {
        return get(siteId).getString();
    }

    /**
     * Parses the given text, merges it into the stored keychain for the site, and saves the result
     * with the throwing set, so a failed save raises KeychainServiceException rather than passing
     * silently.
     */
    public void mergeWithExisting(int siteId, String managedKeychain) {
        Keychain publishedKC = new Keychain(managedKeychain);
        Keychain managedKC = get(siteId);
        managedKC.mergeWith(publishedKC);
        set(siteId, managedKC.getString());
    }

    @Override
    public void populateKeychain(Keychain kc, Integer site) {
        // With the setting off, kc is left unchanged; get itself does not check the setting.
        if(!m_globalSettingService.getBoolean(GlobalSetting.Setting.MANAGED_KEYCHAINS)) {
            return;
        }

        kc.populateFromManaged(get(site));
    }

    @Override
    public int getManagedKeychainCountBySite(IAuthenticatedUser user, Integer site) {
        // The permission check runs before the setting check, so a non-admin is refused even when
        // managed keychains are disabled, while an admin on a disabled server gets 0.
        if (!user.isSystemAdmin())  {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only system admin is allowed to get total number of  managed keychain entries");
        }

        if(!m_globalSettingService.getBoolean(GlobalSetting.Setting.MANAGED_KEYCHAINS)) {
            m_logger.info("Managed Keychain is not allowed on server. Unable to get the number of keychain entries");
            return 0;
        }

        // Counts every connection entry in the site's keychain, orphaned or not.
        return get(site).getConnections().size();
    }

    public int getOrphanedManagedKeychainCountBySite(IAuthenticatedUser user, Integer site) {
        if (!user.isSystemAdmin())  {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only system admin is allowed to get number of orphaned managed keychain entries");
        }

        if(!m_globalSettingService.getBoolean(GlobalSetting.Setting.MANAGED_KEYCHAINS)) {
            m_logger.info("Managed Keychain is not allowed on server. Unable to get the number of orphaned keychain entries");
            return 0;
        }

        return getOrphanedManagedKeychain(site).size();
    }

    public void purgeOrphanedManagedKeychainsBySite(IAuthenticatedUser user, Integer site) throws KeychainServiceException {
        if (!user.isSystemAdmin())  {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only system admin is allowed to purge orphaned managed keychains");
        }

        if(!m_globalSettingService.getBoolean(GlobalSetting.Setting.MANAGED_KEYCHAINS)) {
            m_logger.info("Managed Keychain is not allowed on server. Unable to purge orphaned keychain entries");
            return;
        }

        // Both lists are read from the same site keychain, and removal relies on KeychainItem
        // equality between them.
        List<Keychain.KeychainItem> keychainEntries = get(site).getConnections();
        List<Keychain.KeychainItem> orphanedKeychainEntries = getOrphanedManagedKeychain(site);
        keychainEntries.removeAll(orphanedKeychainEntries);
        // Rebuilds the keychain from the remaining entries and saves it with the throwing set;
        // with no orphans, the same entries are still re-encrypted, written back and evicted from
        // the cache.
        Keychain kc = new Keychain(keychainEntries);
        set(site, kc.getString());
    }

    @Override
    @Transactional(
        rollbackFor = Exception.class,
        propagation = Propagation.REQUIRED)
    public int deleteAll(IAuthenticatedUser user) throws PermissionDeniedException {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only system admin is allowed to delete all managed keychains");
        }

        // Returns the DAO's count of deleted rows, then clears the whole cache rather than a
        // single site.
        int result = m_managedKeychainDao.deleteAll();
        m_managedKeychainCache.cleanAll();
        return result;
    }

     @Override
     @Transactional(rollbackFor=Exception.class, propagation= Propagation.REQUIRED)
     public void deleteManagedKeychainsBySite(IAuthenticatedUser authenticatedUser, int siteId) {
         if(!authenticatedUser.isSystemAdmin()) {
             throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a system administrator can delete managed keychains by site");
         }
         // Deletes the site's row and then evicts only that site's cache entry.
         m_managedKeychainDao.deleteBySite(siteId);
         m_managedKeychainCache.remove(siteId);
     }

     @Override
     @Transactional(rollbackFor=Exception.class, propagation= Propagation.REQUIRED)
     public void deleteManagedKeychain(IAuthenticatedUser authenticatedUser, int siteId, String managedKeychainKey) throws PermissionDeniedException {
         if(!authenticatedUser.isSystemAdmin()) {
             throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a system administrator can delete managed keychain");
         }
         // The key argument is parsed as keychain text, and every connection it contains is
         // removed from the stored keychain.
         Keychain keychainKey = new Keychain(managedKeychainKey);
         final Keychain managedKC = this.get(siteId);
         managedKC.removeConnections(keychainKey);
         // Uses the throwing save, so a persistence failure here reaches the caller as an error.
         set(siteId, managedKC.getString());
     }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    Keychain get(Integer site) {
        // A cache hit skips both the database read and decryption.
        Keychain cachedMK = m_managedKeychainCache.get(site);
        if (cachedMK != null) {
            return cachedMK;
        }
        final ManagedKeychainEntity managedKeychainEntity = m_managedKeychainDao.findBySite(site);

        // When no row exists for the site, null is passed to the decrypt service and the parsed
        // result is returned but not cached, so each read for such a site goes back to the
        // database.
        EncryptedAttribute encryptedKeychain = null;
        if (managedKeychainEntity != null) {
            encryptedKeychain = managedKeychainEntity.getKeychainAndAssetKey();
        }
        String decrypted = m_encryptedAttributesService.decryptAttribute(encryptedKeychain).getPlainText();
        Keychain result = new Keychain(decrypted);
        if (managedKeychainEntity != null) {
            // The row's updatedAt is stored together with the cached keychain.
            m_managedKeychainCache.put(site, result, managedKeychainEntity.getUpdatedAt());
        }
        return result;
    }

    @Transactional(rollbackFor=Exception.class, propagation= Propagation.REQUIRED)
    public void set(int siteId, String keychain) {
        // Wraps setNoThrow and turns its false result into KeychainServiceException with
        // SAVE_MANAGED_KEYCHAIN_FAILURE.
        if(!setNoThrow(siteId, keychain)) {
            throw new KeychainServiceException(KeychainErrorCode.SAVE_MANAGED_KEYCHAIN_FAILURE, "Error setting the site keychain");
        }
    }

    @Transactional(rollbackFor=Exception.class, propagation= Propagation.REQUIRED)
    private boolean setNoThrow(int siteId, String keychain) {
        // Encrypts before looking up the row, so the same encrypted value serves either a new or
        // an existing entity.
        EncryptedAttribute encryptedKeychain = m_encryptedAttributesService.encryptAttribute(keychain);

        ManagedKeychainEntity managedKeychainEntity = m_managedKeychainDao.findBySite(siteId);
        // The first save for a site creates its row; later saves overwrite the encrypted keychain
        // on the existing row.
        if(managedKeychainEntity == null) {
            managedKeychainEntity = new ManagedKeychainEntity();
            managedKeychainEntity.setSiteId(siteId);
        }
        managedKeychainEntity.setKeychainAndAssetKey(encryptedKeychain);

        try {
            m_managedKeychainDao.persist(managedKeychainEntity);
            // flush now so persistence errors surface inside this try block
            m_persistenceContextDao.flush();
            // Eviction happens only after a successful flush; on PersistenceException the cache
            // keeps the previous keychain, and false is returned after logging.
            m_managedKeychainCache.remove(siteId);
        } catch (PersistenceException pe) {
            m_logger.warn("error", pe);
            return false;
        }
        return true;
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    private List<Keychain.KeychainItem> getOrphanedManagedKeychain(Integer siteId) {
        // For each legacy OAuth class, collect the usernames of data connections that rely on the
        // managed keychain (those not using the "server-custom" or "desktop" OAuth clients), and use
        // them to cross reference managed keychain entries with the same dbClass
        Map<String, HashSet<String>> legacyOAuthDataConnectionsUsingManagedKeychain =
                new HashMap<>();
        // Each class in the list starts with an empty username set, so a class with no connections
        // still has an entry, and all its keychain entries count as orphaned.
        for (String dbClass : ConnectionConstants.LEGACY_OAUTH_CLASSES_AND_QUICKBOOKS) {
            legacyOAuthDataConnectionsUsingManagedKeychain.put(dbClass, new HashSet<>());
            for (DataConnection connection:
                    m_dataConnectionDao.findByClassAndSiteId(dbClass, siteId)) {
                // The attribute map is raw, so its values are cast to String when read.
                Map keychainConnectionAttributes = connection.getKeychainConnectionAttributes();
                String oauthClient = null;
                String username = null;
                if (keychainConnectionAttributes != null) {
                    oauthClient = (String) keychainConnectionAttributes.get("oauth-client");
                    username = (String) keychainConnectionAttributes.get("username");
                }
                // Connections using the server-custom or desktop clients are skipped, so their
                // usernames do not keep any keychain entry.
                if (StringUtils.equals(oauthClient, "server-custom") || StringUtils.equals(oauthClient, "desktop")) {
                    continue;
                }
                // Falls back to the connection's own username when the keychain attributes are
                // null or have no username.
                if (StringUtils.isEmpty(username)) {
                    username = connection.getUsername();
                }
                legacyOAuthDataConnectionsUsingManagedKeychain.get(dbClass).add(username);
            }
        }
        Keychain managedKeychain = this.get(siteId);
        List<Keychain.KeychainItem> orphanedKeychainEntries = new ArrayList<>();
        // dbClasses of keychain entries outside the legacy OAuth classes
        Set<String> unsupportedDbClasses = new HashSet<>();
        for(Keychain.KeychainItem ki : managedKeychain.getConnections()) {
            String innerKeychainDbClass = ki.getDbClass();
            String innerKeychainUsername = ki.getUsername();
            if(!ConnectionConstants.LEGACY_OAUTH_CLASSES_AND_QUICKBOOKS.contains(innerKeychainDbClass)) {
                unsupportedDbClasses.add(innerKeychainDbClass);
            }
            // An entry is orphaned when no qualifying connection of its dbClass has its username.
            // For example, connections of a legacy class with usernames a and b keep that class's
            // entries a and b, while entry c of that class is orphaned. An entry whose dbClass is
            // outside the list gets the empty default set and is always orphaned.
            if(!legacyOAuthDataConnectionsUsingManagedKeychain.getOrDefault(innerKeychainDbClass, new HashSet<>()).contains(innerKeychainUsername)) {
                orphanedKeychainEntries.add(ki);
            }
        }
        // Logs each unsupported dbClass once, since the set drops duplicates.
        for(String unsupportedDbClass : unsupportedDbClasses) {
            m_logger.info("some managed keychain entries have unsupported dbClass: {}, " +
                          "these entries will be removed as well",
                          unsupportedDbClass);
        }
        return orphanedKeychainEntries;
    }

    @Override
    @Transactional(
        rollbackFor=Exception.class,
        propagation= Propagation.REQUIRED
    )
    public List<IManagedKeychain> findNonMatchingRowsOfAssetKeyID(
            final Integer assetKeyID,
            final Integer batchSize) {
        List<ManagedKeychainEntity> managedKeychainEntities =
            m_managedKeychainDao.findNonMatchingRowsOfAssetKeyID(assetKeyID, batchSize);
        // Wraps each entity row in a ManagedKeychain; an empty DAO result gives an empty list.
        return managedKeychainEntities.stream()
            .map(ManagedKeychain::new)
            .collect(Collectors.toList());
    }

    @Override
    @Transactional(
        rollbackFor=Exception.class,
        propagation= Propagation.REQUIRED
    )
    public int updateKeychain(
            final EncryptedAttribute encryptedAttribute,
            final EncryptedAttribute oldEncryptedAttribute,
            final Integer managedKeychainId) {
        // The DAO receives both the new and the old encrypted attribute, and its returned value is
        // passed back unchanged.
        final int result = m_managedKeychainDao.updateKeychain(
            encryptedAttribute,
            oldEncryptedAttribute,
            managedKeychainId);

        // Reloads the row only to learn its site id, so that site's cached keychain is evicted
        // after the update.
        ManagedKeychainEntity updatedManagedKeychainEntity =
            m_managedKeychainDao.findById(managedKeychainId);
        m_managedKeychainCache.remove(updatedManagedKeychainEntity.getSiteId());

        return result;
    }
}
