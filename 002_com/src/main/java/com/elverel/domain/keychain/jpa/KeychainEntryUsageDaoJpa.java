/*
 * Spring repository for KeychainEntryUsage rows, each of which ties a keychain entry to either a
 * workbook id or a datasource id. Every delete method first flushes the entity manager and then
 * runs one bulk HQL DELETE. For the resource-typed methods, a switch on the resource type picks
 * the workbookId or datasourceId column. The dbClass/instanceUrl/role variants build their EXISTS
 * subquery in pieces: each optional predicate either compares to a bound parameter or tests IS
 * NULL, and only the parameters that appear in the final string are bound.
 */
package com.elverel.domain.keychain.jpa;

import com.google.common.base.Strings;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.keychain.dao.IKeychainEntryUsageDao;
import com.elverel.domain.keychain.entity.KeychainEntryEntity;
import com.elverel.domain.keychain.entity.KeychainEntryUsage;

import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class KeychainEntryUsageDaoJpa extends BaseDaoJpa<KeychainEntryUsage> implements IKeychainEntryUsageDao {
  /**
   * Hands the entity class to BaseDaoJpa so the inherited query helpers work on
   * KeychainEntryUsage.
   */
  protected KeychainEntryUsageDaoJpa() {
    super(KeychainEntryUsage.class);
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void deleteByKeychainEntry(KeychainEntryEntity keychainEntry) {
    // Bulk JPQL/HQL deletes bypass the persistence context, so pending inserts or changes are
    // flushed first; otherwise unflushed usages could survive the delete or be written after it.
    m_entityManager.flush();

    String hql =
      "DELETE FROM KeychainEntryUsage keu " +
      "WHERE keu.keychainEntry.id = :keychainEntryId";

    Query query = m_entityManager.createQuery(hql);
    // Only the entry's id is used, so keychainEntry must be non-null and should already have an
    // id.
    query.setParameter("keychainEntryId", keychainEntry.getId());
    query.executeUpdate();
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void deleteByWorkbook(int workbookId) {
    m_entityManager.flush();

    String hql =
      "DELETE FROM KeychainEntryUsage keu " +
      "WHERE keu.workbookId = :workbookId";

    Query query = m_entityManager.createQuery(hql);
    query.setParameter("workbookId", workbookId);
    query.executeUpdate();
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void deleteByDatasource(int datasourceId) {
    m_entityManager.flush();

    String hql =
      "DELETE FROM KeychainEntryUsage keu " +
        "WHERE keu.datasourceId = :datasourceId";

    Query query = m_entityManager.createQuery(hql);
    query.setParameter("datasourceId", datasourceId);
    query.executeUpdate();
  }

  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public List<KeychainEntryUsage> findUsageByResourceId(int userId, int resourceId,
                                                        IKeychainService.ResourceType resourceType) {
    String hql = null;

    // Only the WHERE column differs between the branches. Positional ?1 is the user and ?2 is the
    // resource, which matches the array order below.
    switch (resourceType) {
      case WORKBOOK:
        hql =
          "SELECT usage " +
          "FROM KeychainEntryUsage usage " +
          "WHERE usage.keychainEntry.userId = ?1 " +
          "AND usage.workbookId = ?2";
        break;
      case DATASOURCE:
        hql =
          "SELECT usage " +
          "FROM KeychainEntryUsage usage " +
          "WHERE usage.keychainEntry.userId = ?1 " +
          "AND usage.datasourceId = ?2";
        break;
    }

    // For userId 7, resourceId 42 and WORKBOOK, this returns the usages on workbook 42 whose
    // keychain entry belongs to user 7.
    return queryForMultipleResults(hql, new Object[]{userId, resourceId});
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void deleteByUserAndResourceId(int userId, int resourceId,
                                        IKeychainService.ResourceType resourceType) {
    m_entityManager.flush();

    String hql = null;

    // The correlated EXISTS subquery keeps the delete to usages whose keychain entry has the given
    // userId. It does this without a join in the DELETE itself.
    switch (resourceType) {
      case WORKBOOK:
        hql =
          "DELETE FROM KeychainEntryUsage usage " +
          "WHERE usage.workbookId = :resourceId " +
          "AND EXISTS " +
          "  (SELECT 'exists' " +
          "FROM KeychainEntryEntity entry " +
          "WHERE entry.userId = :userId " +
          "   AND usage.keychainEntry = entry)";
        break;
      case DATASOURCE:
        hql =
          "DELETE FROM KeychainEntryUsage usage " +
          "WHERE usage.datasourceId = :resourceId " +
          "AND EXISTS " +
          "  (SELECT 'exists' " +
          "FROM KeychainEntryEntity entry " +
          "WHERE entry.userId = :userId " +
          "   AND usage.keychainEntry = entry)";
        break;
    }

    m_entityManager.createQuery(hql)
      .setParameter("userId", userId)
      .setParameter("resourceId", resourceId)
      .executeUpdate();
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void deleteByUserResourceIdAndDbClassAndInstanceUrlAndRole(int userId, int resourceId,
                                                                    IKeychainService.ResourceType resourceType,
                                                                    String dbClass, String instanceUrl,
                                                                    String role) {
    m_entityManager.flush();

    String hql = null;

    switch (resourceType) {
      case WORKBOOK:
        // The subquery is deliberately left unclosed here. The instanceUrl and role fragments
        // appended below finish it, and the role fragment adds the closing parenthesis.
        hql =
          "DELETE FROM KeychainEntryUsage usage " +
          "WHERE usage.workbookId = :resourceId " +
          "AND EXISTS " +
          "  (SELECT 'exists' " +
          "FROM KeychainEntryEntity entry " +
          "WHERE entry.userId = :userId " +
          "   AND usage.keychainEntry = entry " +
          "AND entry.entryDbClass = :dbClass ";
        break;
      case DATASOURCE:
        hql =
          "DELETE FROM KeychainEntryUsage usage " +
            "WHERE usage.datasourceId = :resourceId " +
            "AND EXISTS " +
            "  (SELECT 'exists' " +
            "FROM KeychainEntryEntity entry " +
            "WHERE entry.userId = :userId " +
            "   AND usage.keychainEntry = entry " +
            "AND entry.entryDbClass = :dbClass ";
        break;
    }

    // A null or empty instanceUrl is treated as absent and matches only entries whose instance URL
    // IS NULL. An empty string does not match entries that stored "".
    hql +=
      !Strings.isNullOrEmpty(instanceUrl) ?
        "AND entry.entryInstanceUrl = :instanceUrl " :
        "AND entry.entryInstanceUrl IS NULL ";

    // This fragment must come last because it closes the EXISTS subquery. Reordering these appends
    // would produce malformed HQL.
    hql +=
      !Strings.isNullOrEmpty(role) ?
        "AND entry.entryRole = :role) " :
        "AND entry.entryRole IS NULL) ";

    // dbClass is always bound and compared with "=". A null dbClass therefore matches no entries,
    // because SQL equality with NULL is never true.
    Query query = m_entityManager.createQuery(hql)
      .setParameter("userId", userId)
      .setParameter("resourceId", resourceId)
      .setParameter("dbClass", dbClass);

    // A parameter is bound only when its placeholder was appended, since JPA rejects setParameter
    // for a name not in the query. For example, instanceUrl "" with role "admin" binds only role.
    if(!Strings.isNullOrEmpty(instanceUrl)) {
      query.setParameter("instanceUrl", instanceUrl);
    }

    if(!Strings.isNullOrEmpty(role)) {
      query.setParameter("role", role);
    }

    query.executeUpdate();
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void deleteByResourceIdAndDbClassAndInstanceUrlAndRole(int resourceId,
                                                                 IKeychainService.ResourceType resourceType,
                                                                 String dbClass, String instanceUrl,
                                                                 String role) {
    m_entityManager.flush();

    String hql = null;

    // Unlike the user-scoped variant, this subquery has no userId condition. It removes matching
    // usages on the resource for entries of every user.
    switch (resourceType) {
      case WORKBOOK:
        hql =
          "DELETE FROM KeychainEntryUsage usage " +
            "WHERE usage.workbookId = :resourceId " +
            "AND EXISTS " +
            "  (SELECT 'exists' " +
            "FROM KeychainEntryEntity entry  " +
            "WHERE usage.keychainEntry = entry " +
            "AND entry.entryDbClass = :dbClass ";
        break;
      case DATASOURCE:
        hql =
          "DELETE FROM KeychainEntryUsage usage " +
            "WHERE usage.datasourceId = :resourceId " +
            "AND EXISTS " +
            "  (SELECT 'exists' " +
            "FROM KeychainEntryEntity entry   " +
            "WHERE usage.keychainEntry = entry " +
            "AND entry.entryDbClass = :dbClass ";
        break;
    }

    hql +=
      !Strings.isNullOrEmpty(instanceUrl) ?
      "AND entry.entryInstanceUrl = :instanceUrl " :
      "AND entry.entryInstanceUrl IS NULL ";

    hql +=
      !Strings.isNullOrEmpty(role) ?
        "AND entry.entryRole = :role) " :
        "AND entry.entryRole IS NULL) ";

    Query query = m_entityManager.createQuery(hql)
      .setParameter("resourceId", resourceId)
      .setParameter("dbClass", dbClass);

    if(!Strings.isNullOrEmpty(instanceUrl)) {
      query.setParameter("instanceUrl", instanceUrl);
    }

    if(!Strings.isNullOrEmpty(role)) {
      query.setParameter("role", role);
    }

    // The returned row count is discarded, so deleting zero rows is not distinguished from
    // success.
    query.executeUpdate();
  }
}
