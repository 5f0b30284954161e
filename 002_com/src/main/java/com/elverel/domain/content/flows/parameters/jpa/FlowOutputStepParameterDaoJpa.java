/*
 * Reads and bulk-deletes output-step parameter rows: lookups are keyed by output-step ids and
 * deletes by flow-parameter ids, using the site-specific base DAO's query helper and entity
 * manager.
 */
package com.elverel.domain.content.flows.parameters.jpa;

import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.content.flows.parameters.entity.FlowOutputStepParameterEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class FlowOutputStepParameterDaoJpa extends BaseSiteSpecificDaoJpa<FlowOutputStepParameterEntity>
{
    protected FlowOutputStepParameterDaoJpa()
    {
        super(FlowOutputStepParameterEntity.class);
    }

    public List<FlowOutputStepParameterEntity> findByFlowOutputStepIds(Collection<Integer> flowOutputStepIds)
    {
        // Null or empty ids return a new mutable list without querying; otherwise the whole
        // collection binds to positional parameter ?1 of the IN clause.
        return flowOutputStepIds == null || flowOutputStepIds.isEmpty() ? new ArrayList<>() :
            super.queryForMultipleResults("SELECT fosp FROM FlowOutputStepParameterEntity fosp WHERE fosp.flowOutputStep.id IN (?1)", new Object[]{flowOutputStepIds});
    }

    public int deleteByFlowParameterIds(Collection<Integer> flowParameterIds)
    {
        if (flowParameterIds == null || flowParameterIds.isEmpty())
        {
            return 0;
        }
        // A JPQL bulk delete runs in the database and returns the deleted row count, but it does
        // not remove entities already loaded in the persistence context.
        Query query = m_entityManager.createQuery("DELETE FROM FlowOutputStepParameterEntity fosp WHERE fosp.flowParameter.id IN (:flowParameterIds)");
        query.setParameter("flowParameterIds", flowParameterIds);
        return query.executeUpdate();
    }
}
