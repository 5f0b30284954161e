/*
 * Finds flow parameters by flow ids or by site and luids, and removes given parameter entities one
 * at a time through the entity manager. The getLuidPath override points the base DAO's luid
 * lookups at the luidUUID property.
 */
package com.elverel.domain.content.flows.parameters.jpa;

import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.content.flows.parameters.entity.FlowParameterEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.persistence.criteria.Path;
import javax.persistence.criteria.Root;

import org.springframework.stereotype.Repository;

@Repository
public class FlowParameterDaoJpa extends BaseSiteSpecificDaoJpa<FlowParameterEntity>
{
    protected FlowParameterDaoJpa()
    {
        super(FlowParameterEntity.class);
    }

    public List<FlowParameterEntity> findByFlowIds(Collection<Integer> flowIds, boolean includeActiveOnly)
    {
        // Null or empty flow ids return the immutable Collections.emptyList without querying, so
        // callers must not add to the result.
        if(flowIds == null || flowIds.isEmpty())
        {
            return Collections.emptyList();
        }

        String queryStr = "SELECT parameters FROM FlowParameterEntity parameters WHERE parameters.flowId IN (?1)";
        // With includeActiveOnly true, the query becomes ...WHERE parameters.flowId IN (?1) AND
        // parameters.isActive = true. With false, inactive parameters are returned as well.
        if (includeActiveOnly)
            queryStr += " AND parameters.isActive = true";

        return queryForMultipleResults(queryStr, new Object[]{flowIds});
    }

    /** The entity maps its luid as the property luidUUID. */
    @Override
    protected Path<UUID> getLuidPath(Root<FlowParameterEntity> root)
    {
        return root.get("luidUUID");
    }

    /**
     * The site's parameters with these luids; null or empty luids return an empty list without
     * querying.
     */
    public List<FlowParameterEntity> findBySiteIdAndLuids(int siteId, Collection<UUID> luids)
    {
        if (luids == null || luids.isEmpty())
        {
            return Collections.emptyList();
        }
        return m_entityManager.createQuery(
                "SELECT parameters FROM FlowParameterEntity parameters WHERE parameters.siteId = :siteId"
                        + " AND parameters.luidUUID IN (:luids)", FlowParameterEntity.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    public void deleteFlowParameterEntities(Collection<FlowParameterEntity> flowParameterEntities)
    {
        if (flowParameterEntities == null || flowParameterEntities.isEmpty())
        {
            return;
        }
        // Each entity goes to EntityManager.remove on its own, so each one must be managed by this
        // persistence context, because JPA rejects detached instances.
        flowParameterEntities.forEach(flowParameterEntity -> m_entityManager.remove(flowParameterEntity));
    }
}
