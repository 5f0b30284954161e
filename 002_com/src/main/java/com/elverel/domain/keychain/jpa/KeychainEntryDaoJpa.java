/*
 * Stores and looks up saved keychain entries through JPA. Entries are keyed by user, database
 * class, instance URL and role, and usage rows tie an entry to a workbook or data source. Each
 * finder builds a JPQL string step by step: it appends an IS NULL test when an optional value is
 * null or empty, and a positional placeholder otherwise. It then passes only the values whose
 * placeholders were emitted, in placeholder order. Bulk deletes flush the entity manager before
 * running, and the update is a compare-and-set on the old ciphertext and asset key id.
 */
package com.elverel.domain.keychain.jpa;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.keychain.dao.IKeychainEntryDao;
import com.elverel.domain.keychain.entity.KeychainEntryEntity;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class KeychainEntryDaoJpa extends BaseDaoJpa<KeychainEntryEntity> implements IKeychainEntryDao
{
    protected KeychainEntryDaoJpa()
    {
        // Passes the entity class to the base DAO.
        super(KeychainEntryEntity.class);
    }

    /**
     * The trailing space lets each caller append its WHERE clause directly.
     */
    private static final String SELECT_ENTRY_FROM_KEYCHAIN_ENTRY_ENTITY =
            "SELECT entry FROM KeychainEntryEntity entry ";

    /**
     * Read-only, and noRollbackFor keeps an exception thrown here from marking an enclosing
     * transaction for rollback; every finder below uses the same pair of settings.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public KeychainEntryEntity find(Integer userId, String entryDbClass, String entryUsername,
                                 String instanceUrl, String role)
    {
        Preconditions.checkNotNull(userId);
        Preconditions.checkNotNull(entryDbClass);
        Preconditions.checkNotNull(entryUsername);

        // The string ends in "AND ", so exactly one of the three branches below must complete it.
        String query = SELECT_ENTRY_FROM_KEYCHAIN_ENTRY_ENTITY +
                "WHERE entry.userId = ?1 " +
                "AND entry.entryDbClass = ?2 " +
                "AND entry.entryUsername = ?3 " +
                "AND ";

        // A null or empty instance URL matches only rows whose URL column is NULL. The role is
        // then left out of the query, so entries of any role match, and only three values are
        // bound.
        if (Strings.isNullOrEmpty(instanceUrl))
        {
            query += "entry.entryInstanceUrl IS NULL";
            return queryForSingleResult(query, userId, entryDbClass, entryUsername);
        }

        query += "entry.entryInstanceUrl = ?4 " +
                 "AND ";

        // With a URL present, a null or empty role likewise matches only NULL roles, and four
        // values are bound.
        if (Strings.isNullOrEmpty(role))
        {
            query += "entry.entryRole IS NULL";
            return queryForSingleResult(query, userId, entryDbClass, entryUsername, instanceUrl);
        }

        query += "entry.entryRole = ?5";
        return queryForSingleResult(query, userId, entryDbClass, entryUsername, instanceUrl, role);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<KeychainEntryEntity> findKeychainsByUserIdAndDbClass(Integer userId, String entryDbClass)
    {
        Preconditions.checkNotNull(userId);
        Preconditions.checkNotNull(entryDbClass);

        String query = SELECT_ENTRY_FROM_KEYCHAIN_ENTRY_ENTITY +
                "WHERE entry.userId = ?1 " +
                "AND entry.entryDbClass = ?2";

        return queryForMultipleResults(query, userId, entryDbClass);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<KeychainEntryEntity> findKeychainsByUserIdAndDbClassAndInstanceurlAndRole(Integer userId, String entryDbClass, String instanceUrl,
            String role)
    {
        Preconditions.checkNotNull(userId);
        Preconditions.checkNotNull(entryDbClass);

        String query = SELECT_ENTRY_FROM_KEYCHAIN_ENTRY_ENTITY +
            "WHERE entry.userId = ?1 " +
            "AND entry.entryDbClass = ?2 ";

        // The role's placeholder number depends on whether the URL took ?3. For instanceUrl "" and
        // role "r", the query ends in entryInstanceUrl IS NULL AND entry.entryRole = ?3 and binds
        // userId, entryDbClass, role.
        String paramIndex = "?4";

        if (Strings.isNullOrEmpty(instanceUrl))
        {
            query += "AND entry.entryInstanceUrl IS NULL ";
            paramIndex = "?3";
        }
        else
        {
            query += "AND entry.entryInstanceUrl = ?3 ";
        }

        if (Strings.isNullOrEmpty(role))
        {
            query += "AND entry.entryRole IS NULL ";
        }
        else
        {
            query += "AND entry.entryRole = " + paramIndex + " ";
        }

        // Each branch passes exactly the values whose placeholders were emitted, in number order;
        // an extra or missing value would misalign them.
        if (Strings.isNullOrEmpty(instanceUrl) && Strings.isNullOrEmpty(role))
        {
            return queryForMultipleResults(query, userId, entryDbClass);
        }
        else if (Strings.isNullOrEmpty(instanceUrl))
        {
            // In this case paramIndex is correctly set to ?3
            return queryForMultipleResults(query, userId, entryDbClass, role);
        }
        else if (Strings.isNullOrEmpty(role))
        {
            return queryForMultipleResults(query, userId, entryDbClass, instanceUrl);
        }

        // In this case paramIndex is correctly set to ?4
        return queryForMultipleResults(query, userId, entryDbClass, instanceUrl, role);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<KeychainEntryEntity> findKeychainsByUserIdAndDbClasses(Integer userId, List<String> entryDbClasses)
    {
        Preconditions.checkNotNull(userId);
        Preconditions.checkNotNull(entryDbClasses);

        // An empty class list returns a fresh empty list without querying, so no empty IN clause
        // is ever built.
        if (entryDbClasses.isEmpty())
        {
            return new ArrayList<>();
        }

        // Named parameters bind the whole list to the IN clause; results are ordered by class,
        // then id.
        final String queryString = SELECT_ENTRY_FROM_KEYCHAIN_ENTRY_ENTITY +
                         "WHERE entry.userId = :userId " +
                         "AND entry.entryDbClass IN (:entryDbClasses) " +
                         "ORDER BY entry.entryDbClass, entry.id";
        final TypedQuery<KeychainEntryEntity> query = m_entityManager.createQuery(queryString, KeychainEntryEntity.class);
        query.setParameter("userId", userId);
        query.setParameter("entryDbClasses", entryDbClasses);

        return query.getResultList();
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<KeychainEntryEntity> findKeychainsByUserIdAndDbClassesAndInstanceUrlsAndRoles(Integer userId, List<String> entryDbClasses, List<String> instanceUrls, List<String> roles)
    {
        Preconditions.checkNotNull(userId);
        Preconditions.checkNotNull(entryDbClasses);
        Preconditions.checkNotNull(instanceUrls);
        Preconditions.checkNotNull(roles);

        if (entryDbClasses.isEmpty())
        {
            return new ArrayList<>();
        }

        // Both lists are changed in place, so callers must pass mutable lists and will see them
        // altered afterwards. URLs drop only nulls, while roles drop nulls and empty strings.
        boolean containsNULLInstanceUrl = instanceUrls.removeIf(Objects::isNull);
        // The non-short-circuit | makes both removeIf calls run, so empty strings are stripped
        // even when a null was already found.
        boolean containsNULLOrEmptyRole = roles.removeIf(Objects::isNull) | roles.removeIf(String::isEmpty);

        String query = SELECT_ENTRY_FROM_KEYCHAIN_ENTRY_ENTITY +
            "WHERE entry.userId = ?1 " +
            "AND entry.entryDbClass IN ( ?2 ) ";

        // Roles take ?3, unless remaining URLs claim ?3 first.
        String paramIndex = "3";
        // Remaining URLs go into an IN test, widened with OR IS NULL when a null was passed. A
        // list holding only nulls reduces to a plain IS NULL test, and an empty list adds no URL
        // filter at all.
        if (!instanceUrls.isEmpty())
        {
            query += "AND (entry.entryInstanceUrl IN (?3) ";
            paramIndex = "4";
            if (containsNULLInstanceUrl)
            {
                query += "OR entry.entryInstanceUrl IS NULL ";
            }
            query += " )";
        }
        else if (containsNULLInstanceUrl)
        {
            query += "AND entry.entryInstanceUrl IS NULL ";
        }

        // Example: roles ["a", ""] with URLs [null] gives AND entry.entryInstanceUrl IS NULL AND
        // (entry.entryRole IN (?3) OR entry.entryRole IS NULL ), bound with userId,
        // entryDbClasses, roles.
        if (!roles.isEmpty())
        {
            query += "AND (entry.entryRole IN (?" + paramIndex + ") ";
            if (containsNULLOrEmptyRole)
            {
                query += "OR entry.entryRole IS NULL ";
            }
            query += " )";
        }
        else if (containsNULLOrEmptyRole)
        {
            query += "AND entry.entryRole IS NULL ";
        }
        query += "ORDER BY entry.entryDbClass, entry.id";

        // A list is bound only when its IN placeholder exists, which keeps the values aligned with
        // ?3 and ?4.
        if (!instanceUrls.isEmpty() && !roles.isEmpty())
        {
            return queryForMultipleResults(query, userId, entryDbClasses, instanceUrls, roles);
        }
        else if (!roles.isEmpty())
        {
            return queryForMultipleResults(query, userId, entryDbClasses, roles);
        }
        else if (!instanceUrls.isEmpty())
        {
            return queryForMultipleResults(query, userId, entryDbClasses, instanceUrls);
        }
        else
        {
            return queryForMultipleResults(query, userId, entryDbClasses);
        }
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<KeychainEntryEntity> findGlobalByClass(String entryDbClass)
    {
        // Global entries are those with no user; the class must be non-empty.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(entryDbClass));
        String query = SELECT_ENTRY_FROM_KEYCHAIN_ENTRY_ENTITY +
            "WHERE entry.entryDbClass = ?1 and entry.userId IS NULL";

        return queryForMultipleResults(query, entryDbClass);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<KeychainEntryEntity> findByUser(Integer userId)
    {
        Preconditions.checkNotNull(userId);
        String queryString = SELECT_ENTRY_FROM_KEYCHAIN_ENTRY_ENTITY + "WHERE entry.userId = ?1";
        return queryForMultipleResults(queryString, userId);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public KeychainEntryEntity findByIdAndUserId(int keychainEntryId, int userId)
    {
        // Both ids are primitives, so no null check is needed. An entry owned by a different user
        // yields no match even if the id exists.
        return queryForSingleResult(SELECT_ENTRY_FROM_KEYCHAIN_ENTRY_ENTITY + "where entry.id = ?1 AND entry.userId = ?2",
                keychainEntryId, userId);
    }

    /**
     * Find the keychains for which the corresponding row of AssetKeyID does not match the desired state.
     * @param assetKeyID The AssetKeyID we wish to check against.
     * @param batchSize Number of rows required
     * @return A list of keychainEntries with a non-matching assetKeyID column
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<KeychainEntryEntity> findNonMatchingRowsOfAssetKeyID(Integer assetKeyID, Integer batchSize)
    {
        // The explicit IS NULL test is needed because <> against a NULL column is never true in
        // SQL; rows with null or empty entryXml are excluded. If assetKeyID itself is null, the <>
        // test never holds, and only rows with a NULL asset key match.
        final String queryString = SELECT_ENTRY_FROM_KEYCHAIN_ENTRY_ENTITY + "WHERE (entry.assetKeyId <> ?1 OR entry.assetKeyId IS NULL) AND entry.entryXml IS NOT NULL AND entry.entryXml <> ''";
        return queryForNResults(queryString, batchSize, assetKeyID);
    }

    /**
     * Maps the published resource's type to the keychain ResourceType; types other than Workbook
     * and Datasource throw IllegalArgumentException.
     */
    private IKeychainService.ResourceType getResourceType(IPublishedResource resourceEmbedsCredentials)
    {
        switch (resourceEmbedsCredentials.getResourceType())
        {
            case Workbook:
                return IKeychainService.ResourceType.WORKBOOK;
            case Datasource:
                return IKeychainService.ResourceType.DATASOURCE;
            default:
                throw new IllegalArgumentException("Unexpected type of a resource with embedded credentials: " +
                    resourceEmbedsCredentials.getResourceType());
        }
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public KeychainEntryEntity findByUsageAndDbClassAndInstanceUrlAndRole(Integer userId, IPublishedResource resourceEmbedsCredentials,
                                                                 String dbClass, String instanceUrl, String role)
    {
        Preconditions.checkNotNull(userId);
        Preconditions.checkNotNull(resourceEmbedsCredentials);
        // For an unsupported resource type, the mapping throws before any query runs.
        IKeychainService.ResourceType resourceType = getResourceType(resourceEmbedsCredentials);

        return findByUsageAndDbClassAndInstanceUrlAndRole(userId.intValue(), resourceEmbedsCredentials.getId().intValue(), resourceType,
                dbClass, instanceUrl, role);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public KeychainEntryEntity findByUsageAndDbClassAndInstanceUrlAndRole(int userId, int resourceId, IKeychainService.ResourceType resourceType, String dbClass, String instanceUrl, String role)
    {
        // The base query already uses ?1 for the user id and ?2 for the resource id, so the class
        // takes ?3 and numbering continues from there.
        String query = getQueryToFindByUsage(resourceType);
        query += "AND usage.keychainEntry.entryDbClass = ?3 ";

        // The role takes ?5 after a URL in ?4, or ?4 when the URL test is IS NULL. Unlike find,
        // the role is filtered in both cases.
        String paramIndex = "?5";

        if (Strings.isNullOrEmpty(instanceUrl))
        {
            query += "AND usage.keychainEntry.entryInstanceUrl IS NULL ";
            paramIndex = "?4";
        }
        else
        {
            query += "AND usage.keychainEntry.entryInstanceUrl = ?4 ";
        }

        if (Strings.isNullOrEmpty(role))
        {
            query += "AND usage.keychainEntry.entryRole IS NULL ";
        }
        else
        {
            query += "AND usage.keychainEntry.entryRole = " + paramIndex + " ";
        }

        // Bound values follow the placeholders emitted; with both values empty, only userId,
        // resourceId and dbClass are passed.
        if (Strings.isNullOrEmpty(instanceUrl) && Strings.isNullOrEmpty(role))
        {
            return queryForSingleResult(query, userId, resourceId, dbClass);
        }
        else if (Strings.isNullOrEmpty(instanceUrl))
        {
            // In this case paramIndex is correctly set to ?4
            return queryForSingleResult(query, userId, resourceId, dbClass, role);
        }
        else if (Strings.isNullOrEmpty(role))
        {
            return queryForSingleResult(query, userId, resourceId, dbClass, instanceUrl);
        }

        // In this case paramIndex is correctly set to ?5
        return queryForSingleResult(query, userId, resourceId, dbClass, instanceUrl, role);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<KeychainEntryEntity> findByUsage(Integer userId, IPublishedResource resourceEmbedsCredentials)
    {
        Preconditions.checkNotNull(userId);
        Preconditions.checkNotNull(resourceEmbedsCredentials);

        IKeychainService.ResourceType resourceType;
        // The same mapping as getResourceType, written inline.
        switch (resourceEmbedsCredentials.getResourceType())
        {
            case Workbook:
                resourceType = IKeychainService.ResourceType.WORKBOOK;
                break;
            case Datasource:
                resourceType = IKeychainService.ResourceType.DATASOURCE;
                break;
            default:
                throw new IllegalArgumentException("Unexpected type of a resource with embedded credentials: " +
                    resourceEmbedsCredentials.getResourceType());
        }

        return findByUsage(userId.intValue(), resourceEmbedsCredentials.getId().intValue(), resourceType);
    }

    /**
     * Selects entries through usage rows, restricted to the owning user (?1) and to the resource
     * id (?2) in the workbook or data source column matching the type.
     */
    private String getQueryToFindByUsage(IKeychainService.ResourceType resourceType) {
        switch (resourceType)
        {
            case WORKBOOK:
                return "SELECT usage.keychainEntry FROM KeychainEntryUsage usage " +
                    "WHERE usage.keychainEntry.userId = ?1 AND usage.workbookId = ?2 ";
            case DATASOURCE:
                return "SELECT usage.keychainEntry FROM KeychainEntryUsage usage " +
                    "WHERE usage.keychainEntry.userId = ?1 AND usage.datasourceId = ?2 ";
        }

        return null;
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<KeychainEntryEntity> findByUsage(int userId, int resourceId, IKeychainService.ResourceType resourceType)
    {
        // Binds userId as ?1 and resourceId as ?2 of the base query.
        String query = getQueryToFindByUsage(resourceType);
        return queryForMultipleResults(query, userId, resourceId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void removeBySite(Integer siteId)
    {
        Preconditions.checkNotNull(siteId);

        // Flushing first writes pending inserts and updates to the database before the bulk
        // statement runs. The delete bypasses the persistence context, so entities already loaded
        // stay in memory.
        m_entityManager.flush();

        // The native DELETE ... USING (PostgreSQL syntax) joins users to remove every entry owned
        // by any user of the site; entries with a NULL user_id fail the join and are untouched.
        m_entityManager.createNativeQuery("DELETE FROM keychain_entries ke USING users u " +
                        " WHERE ke.user_id = u.id " +
                        "AND u.site_id = :id")
                .setParameter("id", siteId)
                .executeUpdate();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void removeByClass(String entryDbClass)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(entryDbClass));

        m_entityManager.flush();

        // Removes entries of this class for all users, including global ones with no user.
        m_entityManager.createQuery("DELETE FROM KeychainEntryEntity ke " +
                "WHERE ke.entryDbClass = :entryDbClass")
                .setParameter("entryDbClass", entryDbClass)
                .executeUpdate();
    }

    @Override
    @Transactional(rollbackFor=Exception.class)
    public void deleteByUser(int userId)
    {
        m_entityManager.flush();
        // userId is a primitive, so there is no null check; global entries, whose userId is NULL,
        // never match.
        m_entityManager.createQuery("DELETE FROM KeychainEntryEntity ke WHERE ke.userId = :userId")
        .setParameter("userId", userId)
        .executeUpdate();
    }


    /**
     * Determine if a User has any keychain entries (saved credentials) stored with Tableau Server.
     * @param userId User ID to search for
     * @return If this user has saved credentials on the server
     */
    @SuppressWarnings("unchecked")
    @Override
    @Transactional(rollbackFor=Exception.class)
    public boolean userHasSavedCredentials(Integer userId)
    {
        // A null id answers false without touching the database.
        if (userId == null)
        {
            return false;
        }

        String queryString = "SELECT EXISTS(SELECT 1 FROM keychain_entries ke WHERE ke.user_id = :userId)";
        final Query nativeQuery = m_entityManager.createNativeQuery(queryString);
        nativeQuery.setParameter("userId", userId);

        // EXISTS yields one boolean column; the cast unboxes it and depends on the driver
        // returning a Boolean.
        return (boolean)nativeQuery.getSingleResult();
    }

    /**
     * Update the stored keychain entry with the given new encrypted data and asset key id.
     * Updates the keychain entry with the given id only when the entry has the old data and asset key id stored.
     *
     * @param newEncryptedAttribute The encrypted credentials to store for this keychain entry.
     * @param oldEncryptedAttribute The old encrypted credentials and asset key id.
     * @param id The unique ID of the keychain entry to update
     * @return The count of updated records: 1 for successfully updated entries and 0 if record not updated.
     */
    @Override
    public int updateKeychain(EncryptedAttribute newEncryptedAttribute,
                              EncryptedAttribute oldEncryptedAttribute,
                              Integer id)
    {
        StringBuilder queryString = new StringBuilder();
        // The asset key test switches to IS NULL when the old id is null, since = against NULL
        // never matches. With a null old id, the query ends WHERE ke.entryXml = :old_data AND
        // ke.assetKeyId IS NULL AND ke.id = :id.
        queryString.append(" UPDATE KeychainEntryEntity ke")
                   .append(" SET ke.entryXml = :new_data, ke.assetKeyId = :new_asset_key_id")
                   .append(" WHERE ke.entryXml = :old_data")
                   .append(oldEncryptedAttribute.getAssetKeyId() != null
                           ? " AND ke.assetKeyId = :old_asset_key_id"
                           : " AND ke.assetKeyId IS NULL")
                   .append(" AND ke.id = :id");

        final Query query = m_entityManager.createQuery(queryString.toString())
                                           .setParameter("new_data", newEncryptedAttribute.getEncryptedText())
                                           .setParameter("new_asset_key_id", newEncryptedAttribute.getAssetKeyId())
                                           .setParameter("old_data", oldEncryptedAttribute.getEncryptedText())
                                           .setParameter("id", id);

        //handling case where the old asset key id is null.
        if (oldEncryptedAttribute.getAssetKeyId() != null)
        {
            // This is bound only when its placeholder was emitted, because JPA throws
            // IllegalArgumentException for a parameter absent from the query.
            query.setParameter("old_asset_key_id", oldEncryptedAttribute.getAssetKeyId());
        }

        // A result of 0 means the entry no longer holds the old data and key, for example after a
        // concurrent change, or that the id does not exist. The method declares no @Transactional,
        // so it relies on the caller's transaction, which JPA requires for executeUpdate.
        return query.executeUpdate();
    }
}
