/*
 * Reads and maintains datasource version rows for a site. Lookups filter by site and datasource
 * id, and the content-key queries also filter by sos type through two helpers that must be used as
 * a pair: one appends the type condition to the query text, and the other binds its parameter only
 * when the type is non-null. Clearing a version's content key hides it from default listings,
 * storage totals and excess counts without removing the row. Pruning and bulk deletes first flush
 * pending changes, then use native or bulk statements.
 */
package com.elverel.domain.content.datasources.jpa;

import com.google.common.base.Preconditions;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.datasources.dao.IDatasourceVersionDao;
import com.elverel.domain.content.datasources.entity.DatasourceVersion;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
class DatasourceVersionDaoJpa extends BaseDaoJpa<DatasourceVersion> implements IDatasourceVersionDao {

  DatasourceVersionDaoJpa() {
    super(DatasourceVersion.class);
  }

  /**
   * Matches on site, datasource id and version number, with the positional parameters bound in
   * that order through the base-class single-result helper.
   */
  @Override
  public DatasourceVersion findVersionByResourceIdAndVersionNumber(int siteId, int resourceId, int versionNumber) {
    String queryString = "SELECT dv FROM DatasourceVersion dv " +
        "WHERE dv.siteId = ?1 " +
        "AND dv.datasource.id = ?2 " +
        "AND dv.versionNumber = ?3";

    return queryForSingleResult(queryString, siteId , resourceId, versionNumber);
  }

  /**
   * Lists the newest versions first. When includeDeletedVersions is false, versions whose content
   * key was cleared are left out; startIndex and maxItems then page the sorted list.
   */
  @Override
  public List<DatasourceVersion> findVersionsByResourceId(int siteId, int resourceId, int startIndex, int maxItems, boolean includeDeletedVersions) {
    String queryString = "SELECT dv FROM DatasourceVersion dv " +
        "WHERE dv.siteId = ?1 " +
        "AND dv.datasource.id = ?2 " +
        (includeDeletedVersions ? "" : "AND dv.contentKey IS NOT NULL ") +
        "ORDER BY dv.versionNumber DESC";
    return queryForMultipleResultsPaged(startIndex, maxItems, queryString, siteId , resourceId);
  }

  /**
   * Soft delete: keeps the row and its version number but sets contentKey to NULL. This drops it
   * from storage and excess counts, and hides it from findVersionsByResourceId unless deleted
   * versions are requested.
   */
  @Override
  public void deleteContentByResourceIdAndVersionNumber(final int siteId, final int resourceId, final int versionNumber) {
    m_entityManager.flush(); // write pending changes before the bulk update

    String updateQuery = "UPDATE DatasourceVersion dv SET dv.contentKey = NULL " +
        "WHERE dv.siteId = :siteId " +
        "AND dv.datasource.id = :datasourceId " +
        "AND dv.versionNumber = :versionNumber";
    m_entityManager.createQuery(updateQuery)
        .setParameter("siteId", siteId)
        .setParameter("datasourceId", resourceId)
        .setParameter("versionNumber", versionNumber)
        .executeUpdate();
  }

  /**
   * Counts every version row of the datasource, including ones whose content key was cleared.
   */
  @Override
  public long getVersionCountForResource(int siteId, int resourceId) {
    String queryString = "SELECT COUNT(*) FROM DatasourceVersion dv " +
        "WHERE dv.siteId = ?1 " +
        "AND dv.datasource.id = ?2";

    return queryForCount(queryString, siteId , resourceId);
  }

  /**
   * Returns content keys across all sites; a null sosType selects only versions that have no sos
   * type.
   */
  @Override
  public List<String> getAllVersionContentKeysByType(String sosType) {
    StringBuilder query = new StringBuilder("SELECT dv.contentKey FROM DatasourceVersion dv ");
    query.append("WHERE dv.contentKey IS NOT NULL ");
    appendSosTypeFilterToQuery(query, sosType);
    TypedQuery<String> typedQuery = m_entityManager.createQuery(query.toString(), String.class);
    // Must follow appendSosTypeFilterToQuery with the same sosType, so a value is bound exactly
    // when the :sosType placeholder is present.
    setSosTypeParameter(typedQuery, sosType);
    return typedQuery.getResultList();
  }

  @Override
  public List<SosItemIdentifier> getAllVersionContentKeysByTypeWithSiteInfo(String sosType) {
    StringBuilder query = new StringBuilder("SELECT dv.contentKey, dv.siteId FROM DatasourceVersion dv ");
    query.append("WHERE dv.contentKey IS NOT NULL ");
    appendSosTypeFilterToQuery(query, sosType);
    TypedQuery<Object[]> typedQuery = m_entityManager.createQuery(query.toString(), Object[].class);
    setSosTypeParameter(typedQuery, sosType);
    // Each row is an Object array in select order, so index 0 is the content key and index 1 is
    // the site id.
    return typedQuery.getResultList()
        .stream()
        .map(result -> new SosItemIdentifier(new SosSiteContext((int) result[1]), (String) result[0]))
        .collect(Collectors.toList());
  }

  @Override
  public List<String> getAllVersionContentKeysBySiteAndType(int siteId, String sosType) {
    StringBuilder query = new StringBuilder("SELECT dv.contentKey FROM DatasourceVersion dv ");
    query.append("WHERE dv.contentKey IS NOT NULL ");
    query.append("AND dv.siteId = :siteId ");
    appendSosTypeFilterToQuery(query, sosType);

    TypedQuery<String> typedQuery = m_entityManager.createQuery(query.toString(), String.class).setParameter("siteId", siteId);
    setSosTypeParameter(typedQuery, sosType);
    return typedQuery.getResultList();
  }

  @Override
  public DatasourceVersion findByVersionContentKeyAndType(String key, String sosType) {
    // A null key is rejected up front with a NullPointerException, before any query is built.
    Preconditions.checkNotNull(key, "contentKey must not be null.");
    StringBuilder query = new StringBuilder("SELECT dv FROM DatasourceVersion dv WHERE dv.contentKey = :key ");
    appendSosTypeFilterToQuery(query, sosType);
    TypedQuery<DatasourceVersion> typedQuery = m_entityManager.createQuery(query.toString(), DatasourceVersion.class);
    typedQuery.setParameter("key", key);
    setSosTypeParameter(typedQuery, sosType);
    return singleResultFromList(typedQuery.getResultList());
  }

  /**
   * Removes every version row of the site, including soft-deleted ones.
   */
  @Override
  public void deleteAllVersionsOnSite(int siteId) {
    m_entityManager.flush(); // write pending changes before the bulk delete

    String deleteQuery = "DELETE FROM DatasourceVersion dv WHERE dv.siteId = :siteId";
    m_entityManager.createQuery(deleteQuery)
        .setParameter("siteId", siteId)
        .executeUpdate();
  }

  /**
   * Prunes each datasource on the site to its maxAllowed newest versions. The correlated subquery
   * takes the lowest of the top maxAllowed version numbers for the row's datasource, and older
   * rows are deleted. Example: with versions 1 to 7 and maxAllowed 3, the minimum of 7, 6 and 5 is
   * 5, so versions 1 to 4 go. Soft-deleted versions count toward the ranking. With maxAllowed 0
   * the subquery is empty, MIN yields NULL and no row is deleted.
   */
  @Override
  public void deleteExcessVersionsFromResources(final int siteId, final int maxAllowed) {
      m_entityManager.flush(); // write pending changes before the native delete
        
      String deleteNativeQuery = "DELETE FROM datasource_versions AS dv1 " +
          "WHERE site_id = :siteId " +
          "AND version_number < (SELECT MIN(version_number) FROM"
          + " (SELECT version_number FROM datasource_versions WHERE  datasource_id = dv1.datasource_id ORDER BY version_number DESC LIMIT :limit) AS ordered_versions)";

      m_entityManager.createNativeQuery(deleteNativeQuery)
          .setParameter("siteId", siteId)
          .setParameter("limit", maxAllowed)
          .executeUpdate();
  }

  /**
   * Applies the same pruning as deleteExcessVersionsFromResources, limited to a single datasource.
   */
  @Override
  public void deleteExcessVersionsFromResource(final int siteId, final int maxAllowed, final int resourceId) {
      m_entityManager.flush(); // write pending changes before the native delete
        
      String deleteNativeQuery = "DELETE FROM datasource_versions AS dv1 " +
          "WHERE site_id = :siteId " +
          "AND datasource_id = :datasourceId " +
          "AND version_number < (SELECT MIN(version_number) FROM"
          + " (SELECT version_number FROM datasource_versions WHERE  datasource_id = dv1.datasource_id ORDER BY version_number DESC LIMIT :limit) AS ordered_versions)";

      m_entityManager.createNativeQuery(deleteNativeQuery)
          .setParameter("siteId", siteId)
          .setParameter("datasourceId", resourceId)
          .setParameter("limit", maxAllowed)
          .executeUpdate();
  }

  /**
   * Sums, over the site's datasources, how many versions that still have a content key exceed
   * limit; datasources at or under the limit add nothing. Example: counts 5, 2 and 8 with limit 3
   * give 2 and 5, for a total of 7.
   */
  @Override
  public long getNumVersionsOverLimitOnSite(int siteId, int limit) {
    String countQuery = "SELECT sum(excess) FROM (SELECT (count(version_number) - :limit) "
        + "as excess FROM datasource_versions WHERE content_key IS NOT NULL "
        + "AND site_id = :siteId GROUP BY datasource_id) as excess_counts "
        + "WHERE excess > 0";
    Query q = m_entityManager.createNativeQuery(countQuery);
    q.setParameter("limit", limit);
    q.setParameter("siteId", siteId);
    BigDecimal result = (BigDecimal)q.getSingleResult();

    // SUM over no rows yields NULL, so a site with no excess returns 0 rather than failing on the
    // null.
    return result == null ? 0 : result.longValue();
  }

  /**
   * Keyset batch: returns up to batchSize versions of the given sos types with id above startId
   * and published before maxPublishedAt, in ascending id order. Passing the last id seen as the
   * next startId walks the table. The positional parameters bind in the order sosTypes, startId,
   * maxPublishedAt.
   */
  @Override
  public List<DatasourceVersion> findBySosTypes(int startId, int batchSize, Date maxPublishedAt, Collection<String> sosTypes) {
    final String queryStringFormat = "SELECT dv FROM DatasourceVersion dv "
        + " WHERE dv.sosType IN ?1"
        + " AND dv.id > ?2 AND dv.publishedAt < ?3"
        + " ORDER BY dv.id ASC";
    return queryForNResults(queryStringFormat, batchSize, sosTypes, startId, maxPublishedAt);
  }

  /**
   * Appends sos filter to given query.
   *
   * If sosType is null, then required versions are considered as legacy and we need versions with null sos_type field.
   * If sosType has some value, then we need to scan with respect to this value.
   *
   * @param query         query string
   * @param sosType       expected sos type
   */
  private void appendSosTypeFilterToQuery(StringBuilder query, String sosType) {
    if (sosType == null) {
      // Both branches start with AND, so callers must already have appended a WHERE clause ending
      // in a space.
      query.append("AND dv.sosType IS NULL");
    }
    else {
      query.append("AND dv.sosType = :sosType");
    }
  }
  
  private void setSosTypeParameter(TypedQuery<?> typedQuery, String sosType) {
    // The null branch of appendSosTypeFilterToQuery leaves no :sosType placeholder, so there is
    // nothing to bind.
    if (sosType != null) {
      typedQuery.setParameter("sosType", sosType);
    }
  }

  /**
   * Totals the size of versions that still have a content key, per site in the given set, mapped
   * from site id to the summed size. A site with no such versions forms no group, so it yields no
   * row.
   */
  @Override
  public Map<Integer, Long> getStorageUsed(Set<Integer> siteIdCollection) {
    String storageUsedQuery = "SELECT dv.siteId, SUM(size) FROM DatasourceVersion dv "
        + "WHERE dv.siteId IN (?1) AND dv.contentKey IS NOT NULL GROUP BY dv.siteId";

    return queryForMap(storageUsedQuery, S_OBJECT_TO_INTEGER_FUNCTION, S_OBJECT_TO_LONG_FUNCTION, siteIdCollection);
  }
}
