package com.elverel.domain.materializedviews.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.materializedviews.dao.IMaterializeViewJobSosDirectoryDao;
import com.elverel.domain.materializedviews.entity.MaterializeViewJobSosDirectoryEntity;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation for looking up MaterializeViewJobSosDirectoryEntity in the database
 **/
@Repository
public class MaterializeViewJobSosDirectoryDaoJpa extends BaseDaoJpa<MaterializeViewJobSosDirectoryEntity> implements
        IMaterializeViewJobSosDirectoryDao {
    protected MaterializeViewJobSosDirectoryDaoJpa() {
        super(MaterializeViewJobSosDirectoryEntity.class);
    }

    /**
     * Return a materialized view job sos mapping for the specified ID
     **/
    @Override
    @Transactional
    public MaterializeViewJobSosDirectoryEntity getMaterializedViewJobSosMappingById(int id) {
        final String query = "SELECT mapping FROM MaterializeViewJobSosDirectoryEntity mapping WHERE id = :mappingId";
        // getSingleResult throws NoResultException when no mapping has this ID, and
        // NonUniqueResultException if more than one does.
        return m_entityManager.createQuery(query, MaterializeViewJobSosDirectoryEntity.class).setParameter("mappingId", id).getSingleResult();
    }

    @Override
    @Transactional
    public List<String> getAllSosDirectoryIds() {
        final String query = "SELECT jobMapping.materializedQueryDirectorySosId FROM MaterializeViewJobSosDirectoryEntity jobMapping";
        // One entry per mapping row; without DISTINCT, an ID shared by several rows appears once
        // for each.
        return m_entityManager.createQuery(query, String.class).getResultList();
    }

    @Override
    @Transactional
    public int deleteSosIdsOlderThan(Date latest) {
        // delete all rows in bulk whose savedAt is not after the given datetime or is null,
        // then return the number of deleted rows
        final String query = "DELETE FROM MaterializeViewJobSosDirectoryEntity WHERE savedAt IS NULL OR savedAt <= (:latest) ";
        // The bulk DELETE runs directly in the database, so mappings already loaded in this
        // persistence context are not removed or refreshed.
        return m_entityManager.createQuery(query).setParameter("latest", latest).executeUpdate();
    }
}
