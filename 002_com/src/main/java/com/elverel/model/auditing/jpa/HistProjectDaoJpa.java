/*
 * Reuses stored project snapshots found by projectId and name, merging the given snapshot only
 * when none comes back, and clears project rows that no HistoricalEvent references.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistProjectDao;
import com.elverel.model.auditing.entity.HistProject;

import org.springframework.stereotype.Repository;

@Repository
public class HistProjectDaoJpa extends HistEntityDaoJpa<HistProject> implements IHistProjectDao
{
    public HistProjectDaoJpa()
    {
        super(HistProject.class);
    }

    @Override
    public HistProject findOrCreate(HistProject histProject)
    {
        // A null project returns null before any query.
        if (histProject == null)
            return null;
        Object[][] fieldInfoArray = {//
                { "projectId", histProject.getProjectId() }, //
                { "name", histProject.getName() }, //
        };
        HistProject h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }

        return merge(histProject);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // Returns how many HistProject rows had no event pointing at them.
        return deleteOrphanRecords("histProject");
    }
}
