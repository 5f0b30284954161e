/*
 * Finds or creates remote agent snapshots for the audit history by remoteAgentId and name, and
 * removes remote agent rows that no HistoricalEvent refers to.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistRemoteAgentDao;
import com.elverel.model.auditing.entity.HistRemoteAgent;

import org.springframework.stereotype.Repository;

@Repository
public class HistRemoteAgentDaoJpa extends HistEntityDaoJpa<HistRemoteAgent> implements IHistRemoteAgentDao
{
    public HistRemoteAgentDaoJpa()
    {
        super(HistRemoteAgent.class);
    }

    @Override
    public HistRemoteAgent findOrCreate(HistRemoteAgent histRemoteAgent)
    {
        if (histRemoteAgent == null)
            return null;
        Object[][] fieldInfoArray = {//
                { "remoteAgentId", histRemoteAgent.getRemoteAgentId() }, //
                { "name", histRemoteAgent.getName() }, //
        };

        // A row found by findMatchByFields is returned unchanged, and the argument is not merged.
        HistRemoteAgent h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }
        return merge(histRemoteAgent);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // Returns the number of unreferenced HistRemoteAgent rows deleted.
        return deleteOrphanRecords("histRemoteAgent");
    }

}
