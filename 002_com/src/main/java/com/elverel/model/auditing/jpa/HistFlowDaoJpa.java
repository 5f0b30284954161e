/*
 * Finds or creates flow snapshots for the audit history by flowId, name, size and contentVersion,
 * and deletes flow snapshots that no HistoricalEvent references.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistFlowDao;
import com.elverel.model.auditing.entity.HistFlow;

import org.springframework.stereotype.Repository;

@Repository
public class HistFlowDaoJpa extends HistEntityDaoJpa<HistFlow> implements IHistFlowDao
{
    public HistFlowDaoJpa()
    {
        super(HistFlow.class);
    }

    @Override
    public HistFlow findOrCreate(HistFlow histFlow)
    {
        if (histFlow == null)
            return null;
        // These four pairs form the lookup. A returned match stands in for the argument, which is
        // merged only when nothing is found.
        Object[][] fieldInfoArray = { { "flowId", histFlow.getFlowId() }, { "name", histFlow.getName() },
                { "size", histFlow.getSize() }, { "contentVersion", histFlow.getContentVersion() } };
        HistFlow h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }
        return merge(histFlow);
    }

    @Override
    public int deleteOrphanRecords()
    {
        return deleteOrphanRecords("histFlow");
    }
}
