/*
 * Shared base for the history DAOs. It adds orphan cleanup to the inherited BaseDaoJpa, deleting
 * history rows that no historical event references. Cleanup works either through one JPQL property
 * or, in native SQL, through two columns at once. It also lets a caller raise PostgreSQL work
 * memory for the current transaction.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.model.auditing.dao.IHistEntityDao;

import java.io.Serializable;

import javax.persistence.Query;

/**
 * Base DAO implementation that is subclassed for each specific entity (e.g.,
 * User, Job, Project, etc.)
 * <p>
 * T - The entity type.
 */
public abstract class HistEntityDaoJpa<T extends Serializable> extends BaseDaoJpa<T> implements IHistEntityDao<T>
{
    protected HistEntityDaoJpa(Class<T> type)
    {
        super(type);
    }

    /**
     * Builds a JPQL bulk delete over the entity named from m_type. With foreignKeyName "histFlow",
     * the subquery reads "he.histFlow = t.id". Returns the number of rows that executeUpdate
     * reports deleted.
     */
    protected int deleteOrphanRecords(String foreignKeyName)
    {
        // Ensure that recently added entities are linked to historical events
        // before running this.
        m_entityManager.flush();

        String queryString = //
                String.format(//
                        " DELETE FROM %s t " //
                                + " WHERE NOT EXISTS " //
                                + " (SELECT 1 FROM HistoricalEvent he where he.%s = t.id)", //
                        m_type.getName(), foreignKeyName);

        Query query = m_entityManager.createQuery(queryString);
        return query.executeUpdate();
    }

    protected int deleteOrphanRecordsWithActor(String tableName, String actorKeyName, String targetKeyName)
    {
        // Ensure that recently added entities are linked to historical events
        // before running this.
        m_entityManager.flush();

        // This is native SQL, so it takes real table and column names. A row survives if it
        // appears as either actor or target in historical_events, because both outer joins must
        // miss for it to be deleted.
        String queryString = //
                String.format(//
                        " DELETE FROM %s " //
                                + " WHERE id IN " //
                                + " (" //
                                + "    SELECT hu.id " //
                                + "     FROM %s AS hu" //
                                + "     LEFT OUTER JOIN historical_events AS he1 ON he1.%s = hu.id " //
                                + "     LEFT OUTER JOIN historical_events AS he2 ON he2.%s = hu.id" //
                                + "     WHERE he1.id IS NULL AND he2.id is NULL " //
                                + " )", //
                        tableName, //
                        tableName, //
                        actorKeyName, //
                        targetKeyName);

        Query query = m_entityManager.createNativeQuery(queryString);
        return query.executeUpdate();
    }

    @Override
    public void setLocalWorkMemMB(int workMemMB)
    {
        // SET LOCAL lasts only until the current transaction ends, so call this inside the
        // transaction that runs the heavy query. For example, 256 becomes "SET LOCAL work_mem =
        // '256MB'".
        m_entityManager.createNativeQuery("SET LOCAL work_mem = '" + workMemMB + "MB'").executeUpdate();
    }
}
