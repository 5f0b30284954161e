/*
 * Deduplicates flow draft snapshots recorded with historical events, looked up by the draft id,
 * its flowId, name and size, and removes drafts that no event links to through histFlowDraft.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistFlowDraftDao;
import com.elverel.model.auditing.entity.HistFlowDraft;

import org.springframework.stereotype.Repository;

@Repository
public class HistFlowDraftDaoJpa extends HistEntityDaoJpa<HistFlowDraft> implements IHistFlowDraftDao
{
    protected HistFlowDraftDaoJpa()
    {
        super(HistFlowDraft.class);
    }

    @Override
    public HistFlowDraft findOrCreate(HistFlowDraft histFlowDraft)
    {
        // A null draft is returned as null.
        if (histFlowDraft == null)
            return null;
        Object[][] fieldInfoArray = { { "flowDraftId", histFlowDraft.getFlowDraftId() },
                { "flowId", histFlowDraft.getFlowId() }, { "name", histFlowDraft.getName() },
                { "size", histFlowDraft.getSize() } };
        HistFlowDraft h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }
        return merge(histFlowDraft);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // Returns the count of HistFlowDraft rows deleted after the base class flushes pending
        // changes.
        return deleteOrphanRecords("histFlowDraft");
    }
}
