/*
 * Reads and deletes materialized-view connection rows through the entity manager inherited from
 * BaseDaoJpa. Lookups use JPQL against the entity, and orphan cleanup uses a native SQL statement
 * against the underlying tables. Every method runs in a transaction. Both bulk deletes flush
 * pending changes first, because JPQL and native bulk updates go straight to the database and do
 * not update entities already loaded in the persistence context.
 */
package com.elverel.domain.materializedviews.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsConnectionDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsConnectionEntity;

import java.util.List;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA-based DAO for materialized views connections.
 */
@Repository
public class MaterializedViewsConnectionDaoJpa extends BaseDaoJpa<MaterializedViewsConnectionEntity>
  implements IMaterializedViewsConnectionDao
{
  protected MaterializedViewsConnectionDaoJpa()
  {
      super(MaterializedViewsConnectionEntity.class);
  }

  @Override
  @Transactional
  public List<Integer> getAllConnectionIds()
  {
    // Selects only the id column, so callers get a list of integers rather than loaded entities.
    final String query = "SELECT materializedViewsConnections.id FROM MaterializedViewsConnectionEntity materializedViewsConnections";
    final TypedQuery<Integer> typedQuery = m_entityManager.createQuery(query, Integer.class);
    return typedQuery.getResultList();
  }

  @Override
  @Transactional
  public void deleteConnectionById(int connectionId)
  {
    final String deleteQuery = "DELETE FROM MaterializedViewsConnectionEntity " +
      "materializedViewsConnections WHERE materializedViewsConnections.id = :connectionId";

    // Flushing first writes pending inserts and updates to the database so the delete sees them.
    // Entities with this id that are already loaded stay in the persistence context after the
    // delete.
    m_entityManager.flush();
    m_entityManager.createQuery(deleteQuery)
      .setParameter("connectionId", connectionId)
      .executeUpdate();
  }

  @Override
  @Transactional
  public MaterializedViewsConnectionEntity getConnectionEntityById(int id)
  {
    final String query = "SELECT materializedViewsConnections " +
        "FROM MaterializedViewsConnectionEntity materializedViewsConnections " +
        "WHERE materializedViewsConnections.id = :id";
    final TypedQuery<MaterializedViewsConnectionEntity> typedQuery = m_entityManager.createQuery(query, MaterializedViewsConnectionEntity.class).setParameter("id", id);
    // getSingleResult throws NoResultException when no row has this id and
    // NonUniqueResultException when more than one does, so callers get no null.
    return typedQuery.getSingleResult();
  }

  @Override
  @Transactional
  public List<String> getAllMaterializedViewDirectorySosIds()
  {
    // DISTINCT collapses connections that share a directory id into one entry. Connections without
    // a directory id are left out.
    final String query = "SELECT DISTINCT materializedViewsConnections.materializedViewDirectorySosId FROM MaterializedViewsConnectionEntity materializedViewsConnections " +
        "WHERE materializedViewsConnections.materializedViewDirectorySosId IS NOT NULL";
    final TypedQuery<String> typedQuery = m_entityManager.createQuery(query, String.class);
    return typedQuery.getResultList();
  }

  @Override
  @Transactional
  public List<MaterializedViewsConnectionEntity> getDummyConnectionEntity(String dummyDatasourceName)
  {
    // A row counts as the dummy connection for a datasource only when all four payload columns are
    // null. A row with any of them filled in is not returned. The result may be empty or hold
    // several rows.
    final String queryString = "SELECT materializedViewsConnections " +
        "FROM MaterializedViewsConnectionEntity materializedViewsConnections WHERE " +
        "materializedViewsConnections.datasourceName = :datasourceName " +
        "AND materializedViewsConnections.materializedViewDirectorySosId is NULL " +
        "AND materializedViewsConnections.serializedSourceConnectionAttributes is NULL " +
        "AND materializedViewsConnections.serializedMaterializedViewConnectionAttributes is NULL " +
        "AND materializedViewsConnections.logicalQueryCacheKeyXML is NULL";
    final TypedQuery<MaterializedViewsConnectionEntity> typedQuery = m_entityManager.createQuery(queryString, MaterializedViewsConnectionEntity.class)
        .setParameter("datasourceName", dummyDatasourceName);
    return typedQuery.getResultList();
  }

  @Override
  @Transactional
  public int deleteOrphanEntries(int maxMVConnsToDeleteInABatch) {
    // The inner select keeps a connection only when the left join finds no materialized_views row
    // pointing at it, which leaves mv.id null. LIMIT caps the batch: with 250 orphans and a limit
    // of 100, one call deletes 100 and the caller repeats. Table and column names are database
    // names, not entity fields.
    final String queryString = "DELETE FROM materialized_views_connections WHERE id IN " +
        "(SELECT mvConns.id FROM materialized_views_connections mvConns " +
        "LEFT JOIN materialized_views mv ON " +
        "mvConns.id = mv.materialized_view_connection_id " +
        "WHERE mv.id is NULL " +
        "LIMIT :maxMVConnsToDeleteInABatch)";

    m_entityManager.flush();

    // executeUpdate returns the number of rows deleted, which is 0 once no orphans remain.
    return m_entityManager.createNativeQuery(queryString)
        .setParameter("maxMVConnsToDeleteInABatch", maxMVConnsToDeleteInABatch)
        .executeUpdate();
  }

  @Override
  @Transactional
  public List<MaterializedViewsConnectionEntity> findBySosId(String materializedViewDirectorySosId)
  {
    final String queryString = "SELECT materializedViewsConnections " +
        "FROM MaterializedViewsConnectionEntity materializedViewsConnections WHERE " +
        "materializedViewsConnections.materializedViewDirectorySosId = :materializedViewDirectorySosId";
    final TypedQuery<MaterializedViewsConnectionEntity> typedQuery =
        m_entityManager.createQuery(queryString, MaterializedViewsConnectionEntity.class)
        .setParameter("materializedViewDirectorySosId", materializedViewDirectorySosId);
    return typedQuery.getResultList();
  }
}
