/*
 * Reuses a stored group snapshot when findMatchByFields finds one for the groupId, name and
 * domainName values, merging the argument otherwise, and deletes group snapshots that no
 * historical event references.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistGroupDao;
import com.elverel.model.auditing.entity.HistGroup;

import org.springframework.stereotype.Repository;

@Repository
public class HistGroupDaoJpa extends HistEntityDaoJpa<HistGroup> implements IHistGroupDao
{
    public HistGroupDaoJpa()
    {
        super(HistGroup.class);
    }

    @Override
    public HistGroup findOrCreate(HistGroup histGroup)
    {
        // Null input gives null with no lookup.
        if (histGroup == null)
            return null;

        Object[][] fieldInfoArray = {//
                { "groupId", histGroup.getGroupId() }, //
                { "name", histGroup.getName() }, //
                { "domainName", histGroup.getDomainName() }, //
        };

        HistGroup h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }
        return merge(histGroup);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // Deletes HistGroup rows missing from HistoricalEvent.histGroup and returns how many were
        // removed.
        return deleteOrphanRecords("histGroup");
    }
}
