/*
 * Reads and removes data acceleration schedule rows through the entity manager inherited from the
 * base DAO. One query returns rows whose next run time is at or before a threshold, capped at a
 * batch size. Another looks up one row by object and site ids. A bulk delete removes the rows for
 * an object and site. The threshold query and the delete first flush pending changes so the
 * database statement sees them.
 */
package com.elverel.domain.materializedviews.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.materializedviews.dao.IDataAccelerationScheduleDao;
import com.elverel.domain.materializedviews.entity.DataAccelerationScheduleEntity;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA access to data acceleration schedules.
 **/
@Repository
public class DataAccelerationScheduleDaoJpa extends BaseDaoJpa<DataAccelerationScheduleEntity> implements IDataAccelerationScheduleDao
{
    protected DataAccelerationScheduleDaoJpa()
    {
        // Passes the entity class to the base DAO so its inherited generic operations know which
        // type they handle.
        super( DataAccelerationScheduleEntity.class );
    }

    /**
     * @inheritDoc
     **/
    @Override
    @Transactional( readOnly = true, noRollbackFor = Exception.class )
    public List<DataAccelerationScheduleEntity> getJobsScheduledBefore( final Date threshold, final int maxNumJobs )
    {
        // A negative limit falls back to the default batch size
        final int maxNumJobsToReturn = maxNumJobs < 0 ? 200 : maxNumJobs;

        // Writes pending changes first so the query sees unsaved runNextAt values.
        m_entityManager.flush();

        final String queryStr = "SELECT dataAccelerationSchedule FROM DataAccelerationScheduleEntity dataAccelerationSchedule WHERE dataAccelerationSchedule.runNextAt <=:thresholdTimestamp";

        // The query has no ORDER BY, so which rows fill the limit is unspecified. For example, -1
        // becomes 200 and 50 returns at most 50 rows.
        return m_entityManager.createQuery( queryStr, DataAccelerationScheduleEntity.class )
                .setMaxResults( maxNumJobsToReturn )
                .setParameter( "thresholdTimestamp", threshold )
                .getResultList();
    }

    /**
     * @inheritDoc
     **/
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public DataAccelerationScheduleEntity findByObjectId(int objectId, int siteId){
        final String query = "SELECT dataAccelerationSchedule FROM DataAccelerationScheduleEntity dataAccelerationSchedule WHERE dataAccelerationSchedule.objectId = :objectId AND siteId = :siteId";
        // Using findFirst instead of getSingleResult returns null when nothing matches and never
        // throws on duplicates. It takes whichever row comes first.
        return m_entityManager.createQuery(query, DataAccelerationScheduleEntity.class)
                .setParameter("objectId", objectId)
                .setParameter("siteId",siteId)
                .getResultList()
                .stream()
                .findFirst()
                .orElse(null);
    }

    /**
     * @see IDataAccelerationScheduleDao#deleteByObjectId(int, int)
     **/
    @Transactional
    @Override
    public int deleteByObjectId(int objectId, int siteId) {
        // A bulk delete skips the persistence context, so pending changes are flushed before it
        // runs.
        m_entityManager.flush();
        final String query = "DELETE from DataAccelerationScheduleEntity WHERE objectId = :objectId AND siteId = :siteId";
        // Returns the number of deleted rows, which is 0 when nothing matches.
        return m_entityManager.createQuery(query).setParameter("objectId", objectId).setParameter("siteId",siteId).executeUpdate();
    }
}
