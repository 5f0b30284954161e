/*
 * Deduplicates published connection snapshots linked from historical events by
 * publishedConnectionId and name, and deletes any that no event references.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistPublishedConnectionDao;
import com.elverel.model.auditing.entity.HistPublishedConnection;

import org.springframework.stereotype.Repository;

@Repository
public class HistPublishedConnectionDaoJpa extends HistEntityDaoJpa<HistPublishedConnection>
        implements IHistPublishedConnectionDao
{
    public HistPublishedConnectionDaoJpa()
    {
        super(HistPublishedConnection.class);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // Runs the base-class delete with the property histPublishedConnection. The base class
        // flushes pending changes first, so newly linked snapshots are kept. Returns the deleted
        // count.
        return deleteOrphanRecords("histPublishedConnection");
    }

    @Override
    public HistPublishedConnection findOrCreate(HistPublishedConnection histPublishedConnection)
    {
        // Null input returns null, and no lookup or merge runs.
        if (histPublishedConnection == null)
            return null;
        Object[][] fieldInfoArray = {//
                { "publishedConnectionId", histPublishedConnection.getPublishedConnectionId() }, //
                { "name", histPublishedConnection.getName() }, //
        };

        HistPublishedConnection h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }
        return merge(histPublishedConnection);
    }
}
