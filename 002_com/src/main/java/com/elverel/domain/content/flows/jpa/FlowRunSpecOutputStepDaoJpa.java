/*
 * Deletes, updates and reads FlowRunSpecOutputStep records, the rows that tie a flow run spec to a
 * flow output step, through the JPA entity manager inherited from BaseDaoJpa. The three deletes
 * run bulk JPQL statements and flush pending changes first, so queued inserts or updates reach the
 * database before rows are removed. The incremental flag is changed with native SQL against the
 * flow_run_spec_output_steps table rather than through entity objects. Each method joins the
 * caller's transaction or starts one, and the write methods roll back on any exception.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.flows.dao.IFlowRunSpecOutputStepDao;
import com.elverel.domain.content.flows.entity.FlowRunSpec;
import com.elverel.domain.content.flows.entity.FlowRunSpecOutputStep;

import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class FlowRunSpecOutputStepDaoJpa extends BaseDaoJpa<FlowRunSpecOutputStep> implements IFlowRunSpecOutputStepDao 
{
    protected FlowRunSpecOutputStepDaoJpa()
    {
        super(FlowRunSpecOutputStep.class);
    }

    /* 
     * (non-Javadoc)
     * @see com.elverel.domain.content.flows.dao.IFlowRunSpecOutputStepDao#deleteByFlowRunSpecs(java.util.List)
     */
    @Override
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public void deleteByFlowRunSpecs(List<FlowRunSpec> flowRunSpecs)
    {
        // Null or empty input makes this a no-op, which also avoids binding an empty list to the
        // IN clause.
        if(flowRunSpecs != null && !flowRunSpecs.isEmpty()) {
            // Flush any pending changes before doing a bulk update
            m_entityManager.flush();
            // Bulk deletes bypass the persistence context, so FlowRunSpecOutputStep instances
            // already loaded stay in memory after their rows are gone.
            final Query updateQuery = m_entityManager.createQuery("DELETE FROM FlowRunSpecOutputStep flowRunSpecOutputStep WHERE flowRunSpecOutputStep.flowRunSpec IN :flowRunSpecs");
            updateQuery.setParameter("flowRunSpecs", flowRunSpecs);
            updateQuery.executeUpdate();
        }
    }
    
    /* 
     * (non-Javadoc)
     * @see com.elverel.domain.content.flows.dao.IFlowRunSpecOutputStepDao#deleteByFlowRunSpecId(int)
     */
    @Override
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public void deleteByFlowRunSpecId(int flowRunSpecId)
    {
        // Flush any pending changes before doing a bulk update
        m_entityManager.flush();
        // There is no guard on the id, so an id that matches nothing simply deletes zero rows.
        final Query updateQuery = m_entityManager.createQuery("DELETE FROM FlowRunSpecOutputStep flowRunSpecOutputStep WHERE flowRunSpecOutputStep.flowRunSpec.id = :flowRunSpecId");
        updateQuery.setParameter("flowRunSpecId", flowRunSpecId);
        updateQuery.executeUpdate();
    }

    /* 
     * (non-Javadoc)
     * @see com.elverel.domain.content.flows.dao.IFlowRunSpecOutputStepDao#deleteByFlowOutputStepIds(int, java.util.List)
     */
    @Override
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public int deleteByFlowOutputStepIds(int flowRunSpecId, List<Integer> flowOutputStepIds)
    {
        // Stays 0 when the id list is null or empty, because no statement runs in that case.
        int numDeleted = 0;
        
        if(flowOutputStepIds != null && !flowOutputStepIds.isEmpty()) {
            // Flush any pending changes before doing a bulk update
            m_entityManager.flush();
            // Both conditions must hold, so only the listed output steps under this one run spec
            // are removed; for example, spec 5 with ids [2, 3] leaves spec 5's step 4 and other
            // specs' step 2 untouched.
            final Query updateQuery = m_entityManager.createQuery("DELETE FROM FlowRunSpecOutputStep flowRunSpecOutputStep WHERE flowRunSpecOutputStep.flowRunSpec.id = :flowRunSpecId And flowRunSpecOutputStep.flowOutputStep.id IN (:flowOutputStepIds)");
            updateQuery.setParameter("flowRunSpecId", flowRunSpecId);
            updateQuery.setParameter("flowOutputStepIds", flowOutputStepIds);
            numDeleted = updateQuery.executeUpdate();
        }
        
        return numDeleted;
    }

    /* 
     * (non-Javadoc)
     * @see com.elverel.domain.content.flows.dao.IFlowRunSpecOutputStepDao#updateByFlowOutputStepId(int, int, boolean)
     */
    @Override
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public int updateByFlowOutputStepId(int flowRunSpecId, int flowOutputStepId, boolean isIncremental)
    {
        // Native SQL writes the column directly, so FlowRunSpecOutputStep objects already in the
        // persistence context keep the flag value they held before.
        final Query updateQuery = m_entityManager.createNativeQuery(
        		"UPDATE flow_run_spec_output_steps SET is_incremental = :isIncremental "
        		+ "WHERE flow_run_spec_id = :flowRunSpecId And flow_output_step_id = :flowOutputStepId" );
        updateQuery.setParameter("isIncremental", isIncremental);
        updateQuery.setParameter("flowRunSpecId", flowRunSpecId);
        updateQuery.setParameter("flowOutputStepId", flowOutputStepId);
        // Returns the number of updated rows; 0 means no row links this spec and output step.
        return updateQuery.executeUpdate();
    }

    /* 
     * (non-Javadoc)
     * @see com.elverel.domain.content.flows.dao.IFlowRunSpecOutputStepDao#findByFlowRunSpec(com.elverel.domain.content.flows.entity.FlowRunSpec, boolean)
     */
    @Override
    @Transactional(propagation=Propagation.REQUIRED, noRollbackFor=Exception.class, readOnly=true)
    public List<FlowRunSpecOutputStep> findByFlowRunSpec(FlowRunSpec flowRunSpec, boolean includeIsDeleted)
    {
        String queryString = "SELECT flowRunSpecOutputStep FROM FlowRunSpecOutputStep flowRunSpecOutputStep WHERE flowRunSpecOutputStep.flowRunSpec = :flowRunSpec";
        if(!includeIsDeleted) {
        	// Navigating to flowOutputStep forms an inner join, so when soft-deleted steps are
        	// excluded, any row without an output step is dropped as well.
        	queryString += " AND flowRunSpecOutputStep.flowOutputStep.isDeleted = false";
        }
        
        final TypedQuery<FlowRunSpecOutputStep> typedQuery = m_entityManager.createQuery(queryString, FlowRunSpecOutputStep.class);
        typedQuery.setParameter("flowRunSpec", flowRunSpec);
        return typedQuery.getResultList();
    }
}
