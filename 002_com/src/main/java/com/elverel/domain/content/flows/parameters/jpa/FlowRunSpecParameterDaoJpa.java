/*
 * Reads, counts and bulk-deletes run-spec parameter rows. Lookups are keyed by run-spec ids, while
 * counts and deletes are keyed by flow-parameter ids, using the base DAO's query helpers and
 * entity manager.
 */
package com.elverel.domain.content.flows.parameters.jpa;

import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.content.flows.parameters.entity.FlowRunSpecParameterEntity;

import java.util.Collection;
import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class FlowRunSpecParameterDaoJpa extends BaseSiteSpecificDaoJpa<FlowRunSpecParameterEntity>
{

    protected FlowRunSpecParameterDaoJpa()
    {
        super(FlowRunSpecParameterEntity.class);
    }

    public List<FlowRunSpecParameterEntity> findByFlowRunSpecIds(Collection<Integer> flowRunSpecIds)
    {
        // The run-spec id collection binds as a single positional parameter ?1, which the IN
        // clause expands.
        return queryForMultipleResults("SELECT frsp FROM FlowRunSpecParameterEntity frsp WHERE frsp.flowRunSpecId IN (?1)", new Object[]{flowRunSpecIds});
    }

    public long getCountForParameterId(int flowParameterId)
    {
        // Returns how many run-spec parameters reference the given flow parameter id; zero means
        // no run spec refers to it.
        return queryForCount("SELECT COUNT(*) FROM FlowRunSpecParameterEntity frsp WHERE frsp.flowParameterId = ?1", new Object[]{flowParameterId});
    }

    public int deleteByFlowParameterIds(Collection<Integer> flowParameterIds)
    {
        if (flowParameterIds == null || flowParameterIds.isEmpty())
        {
            return 0;
        }
        // A bulk JPQL delete that returns the row count. The named parameter binds the whole id
        // collection, and entities already in memory are not updated by it.
        Query query = m_entityManager.createQuery("DELETE FROM FlowRunSpecParameterEntity frsp WHERE frsp.flowParameterId IN (:flowParameterIds)");
        query.setParameter("flowParameterIds", flowParameterIds);
        return query.executeUpdate();
    }
}
