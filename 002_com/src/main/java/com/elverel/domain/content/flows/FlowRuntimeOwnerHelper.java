package com.elverel.domain.content.flows;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.dao.IFlowRuntimeOwnerDao;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.entity.FlowRuntimeOwner;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Maintains flow runtime owner rows for a site, flow and flow output step, each carrying a table
 * id and an owner id. Writes that read and create these rows take a per-flow lock first.
 */
@Component
public class FlowRuntimeOwnerHelper
{
    private static final String LOCK_STRING_PREFIX = "FLOW_RUNTIME_OWNERS";

    protected Logger m_logger = LoggerFactory.getLogger(FlowRuntimeOwnerHelper.class);

    private final IFlowRuntimeOwnerDao m_flowRuntimeOwnerDao;
    private final IFlowOutputStepDao m_flowOutputStepDao;
    private final ILockService m_lockService;
    private final ISiteService m_siteService;
    @Autowired
    public FlowRuntimeOwnerHelper(final IFlowRuntimeOwnerDao flowRuntimeOwnerDao, final IFlowOutputStepDao flowOutputStepDao, final ILockService lockService, final ISiteService siteService)
    {
        m_flowRuntimeOwnerDao = flowRuntimeOwnerDao;
        m_flowOutputStepDao = flowOutputStepDao;
        m_lockService = lockService;
        m_siteService = siteService;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void handleFlowOwnerChanged(int siteId, int flowId)
    {
        // Every runtime owner of the flow loses its owner id but keeps its row and table id.
        invalidateFlowRuntimeOwnersForFlow(siteId, flowId);
    }

    private void invalidateFlowRuntimeOwnersForFlow(int siteId, int flowId)
    {
        m_logger.info("Removing flow owner for flow id {} on site {}.", flowId, siteId);

        List<FlowRuntimeOwner> flowRuntimeOwners = m_flowRuntimeOwnerDao.findForFlow(siteId, flowId);
        for (FlowRuntimeOwner flowRuntimeOwner : flowRuntimeOwners)
        {
            invalidateFlowRuntimeOwner(flowRuntimeOwner);
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    private void invalidateFlowRuntimeOwner(FlowRuntimeOwner flowRuntimeOwner)
    {
        // Clearing rather than deleting keeps the row's output step and table link in place.
        flowRuntimeOwner.setOwnerId(null);

        m_flowRuntimeOwnerDao.persist(flowRuntimeOwner);
    }

    /**
     * Either creates a new flow runtime owner or sets the existing flow runtime owner's table id.
     *
     * @param siteId the site id
     * @param flowId the flow id
     * @param prepFlowOutputStepLuid the output step id
     * @param tableId the table id to assign to the owner
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void linkFlowOutputStepToTable(final int siteId, final int flowId, final String prepFlowOutputStepLuid, final int tableId)
    {
        // A null luid returns before any lookup, lock or write.
        if (prepFlowOutputStepLuid == null)
        {
            // we need the output step luid to link it to the table
            m_logger.warn("Missing flow output step id for linkFlowOutputStepToTable for flow {}.", flowId);

            return;
        }

        // Turn luid into an id
        List<String> prepFlowOutputStepIds = Lists.newArrayList(prepFlowOutputStepLuid);
        List<FlowOutputStep> flowOutputSteps = m_flowOutputStepDao.findByFlowIdAndStepIds(flowId, prepFlowOutputStepIds);
        List<Integer> flowOutputStepIdsForFlow = flowOutputSteps.stream().map(FlowOutputStep::getId).collect(Collectors.toList());

        // A luid that matches no output step of this flow is a no-op.
        if (flowOutputStepIdsForFlow.isEmpty())
        {
            m_logger.warn("linkFlowOutputStepToTable called for flow {} but no output steps found.", flowId);
            return;
        }
        // Only one luid was looked up, so the first match is the one used.
        int flowOutputStepId = flowOutputStepIdsForFlow.get(0);

        // The lock is taken before reading the existing owner so two callers for the same flow
        // cannot both see no row and both create one. The key is the prefix plus the flow id, so
        // different flows do not block each other.
        acquireFlowRuntimeOwnerLockForFlowId(flowId);

        FlowRuntimeOwner flowRuntimeOwner = m_flowRuntimeOwnerDao.findByFlowIdAndFlowOutputStepId(siteId, flowId, flowOutputStepId);
        if (flowRuntimeOwner == null)
        {
            flowRuntimeOwner = new FlowRuntimeOwner();
            flowRuntimeOwner.setSiteId(siteId);
            flowRuntimeOwner.setFlowId(flowId);
            flowRuntimeOwner.setFlowOutputStepId(flowOutputStepId);
        }
        // This check must run before the table id is assigned below; afterwards the old value is
        // gone and the change can no longer be seen.
        if (flowRuntimeOwner.getTableId() != null && flowRuntimeOwner.getTableId().intValue() != tableId)
        {
            // We have to clear the owner id if the table id is changing.
            m_logger.info("Updating flow runtime owner table id for flow output step {} from {} to {}.", flowOutputStepId, flowRuntimeOwner.getTableId(), tableId);
            flowRuntimeOwner.setOwnerId(null);
        }
        // The row is written only when the table id is new or different. A repeat call with the
        // same table id leaves it untouched, including its owner id.
        if (flowRuntimeOwner.getTableId() == null || flowRuntimeOwner.getTableId().intValue() != tableId)
        {
            flowRuntimeOwner.setTableId(tableId);
            m_flowRuntimeOwnerDao.persist(flowRuntimeOwner);
        }
    }

    /**
     * Updates the flow runtime owners of the given output steps with the owner id.
     *
     * @param siteId the site id
     * @param flowId the flow id
     * @param ownerId the owner id to assign to the owners
     * @param successful whether the run succeeded; if not, the owner id is cleared
     * @param flowOutputStepIds the output steps to update
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateFlowRuntimeOwnersFromFlowRun(final int siteId, final int flowId, final int ownerId, final boolean successful, final List<Integer> flowOutputStepIds)
    {
        // A failed run still creates or updates rows, but stores a null owner id.
        final Integer ownerIdForUpdate = successful ? Integer.valueOf(ownerId) : null;

        final List<FlowOutputStep> flowOutputSteps = m_flowOutputStepDao.findByIds(flowOutputStepIds);

        acquireFlowRuntimeOwnerLockForFlowId(flowId);

        final List<FlowRuntimeOwner> flowRuntimeOwners = m_flowRuntimeOwnerDao.findForFlow(siteId, flowId);
        // Collectors.toMap throws IllegalStateException if two runtime owners of the flow share an
        // output step id.
        final Map<Integer, FlowRuntimeOwner> outputStepToRuntimeOwner = flowRuntimeOwners.stream().collect(Collectors.toMap(fro -> fro.getFlowOutputStepId(), fro -> fro));
        for (FlowOutputStep flowOutputStep : flowOutputSteps)
        {
            // Output steps without a row get a new one here.
            FlowRuntimeOwner flowRuntimeOwner = outputStepToRuntimeOwner.get(flowOutputStep.getId());
            if (flowRuntimeOwner == null)
            {
                flowRuntimeOwner = new FlowRuntimeOwner();
                flowRuntimeOwner.setSiteId(siteId);
                flowRuntimeOwner.setFlowId(flowId);
                flowRuntimeOwner.setFlowOutputStepId(flowOutputStep.getId());
            }
            flowRuntimeOwner.setOwnerId(ownerIdForUpdate);

            m_flowRuntimeOwnerDao.persist(flowRuntimeOwner);
        }
    }

    /**
     * Deletes all the flow runtime owners with the flow output step id(s).
     *
     * @param flowOutputStepIds the flow output step id(s) to remove all flow runtime owners for
     * @return the number of flow runtime owners removed
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int handleDeletedFlowOutputSteps(final Collection<Integer> flowOutputStepIds)
    {
        return m_flowRuntimeOwnerDao.deleteByFlowOutputStepIds(flowOutputStepIds);
    }

    /**
     * Deletes all the flow runtime owners with the given flow id.
     *
     * @param flowId the flow id to remove all flow runtime owners for
     * @return the number of flow runtime owners removed
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int handleDeletedFlow(int flowId)
    {
        return m_flowRuntimeOwnerDao.deleteByFlowId(flowId);
    }

    private void acquireFlowRuntimeOwnerLockForFlowId(final int flowId)
    {
        m_lockService.lockOnStringsWithBlocking(LOCK_STRING_PREFIX, new String[]{Integer.toString(flowId)});
    }

    /**
     * Pages through site ids in batches of batchSize. For example, with batchSize 100, a page of
     * 100 ids asks for the next page, while a page of 40 or an empty page ends the loop.
     */
    public void reapFlowRuntimeOwners(final IAuthenticatedUser svcProcessUser, final int batchSize)
    {
        final int SITE_START = 0;

        int startIndex = SITE_START;
        List<Integer> siteIds;
        // Page through the sites, continuing from the last site id of each batch
        do
        {
            siteIds = m_siteService.getSiteIds(svcProcessUser, startIndex, batchSize);
            for (int siteId : siteIds)
            {
                reapFlowRuntimeOwnersForSite(siteId);
            }
            // The guard avoids get(-1) on an empty page.
            if (siteIds.size() > 0)
            {
                // The next page starts from the last site id returned, not from a running count.
                startIndex = siteIds.get(siteIds.size() - 1);
            }
        } while (siteIds.size() == batchSize);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @VisibleForTesting
    void reapFlowRuntimeOwnersForSite(int siteId)
    {
        m_logger.debug("Reaping flow runtime owners for site {}.", siteId);

        // The DAO query decides which rows are invalid; each one is deleted and logged at warn.
        final List<FlowRuntimeOwner> invalidRuntimeOwners = m_flowRuntimeOwnerDao.findInvalidRuntimeOwners(siteId);

        for (final FlowRuntimeOwner invalidRuntimeOwner : invalidRuntimeOwners)
        {
            m_logger.warn("Deleting invalid Flow Runtime Owner {} with flow id: {} flow output step id: {} owner id: {}.", invalidRuntimeOwner.getId(),
                invalidRuntimeOwner.getFlowId(), invalidRuntimeOwner.getFlowOutputStepId(), invalidRuntimeOwner.getOwnerId());

            m_flowRuntimeOwnerDao.deleteById(invalidRuntimeOwner.getId());
        }
    }
}
