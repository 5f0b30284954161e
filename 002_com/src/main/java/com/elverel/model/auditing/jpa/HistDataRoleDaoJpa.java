/*
 * Reuses stored data role snapshots found by dataRoleId and name, merging the argument only when
 * no such row comes back, and deletes data role rows that no historical event references.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistDataRoleDao;
import com.elverel.model.auditing.entity.HistDataRole;

import org.springframework.stereotype.Repository;

@Repository
public class HistDataRoleDaoJpa extends HistEntityDaoJpa<HistDataRole> implements IHistDataRoleDao
{

    public HistDataRoleDaoJpa()
    {
        super(HistDataRole.class);
    }

    @Override
    public HistDataRole findOrCreate(HistDataRole histDataRole)
    {
        // Null in, null out; the lookup is skipped.
        if (histDataRole == null)
            return null;
        Object[][] fieldInfoArray = {//
                { "dataRoleId", histDataRole.getDataRoleId() }, //
                { "name", histDataRole.getName() }, //
        };

        HistDataRole h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }
        return merge(histDataRole);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // The count returned is the number of HistDataRole rows deleted.
        return deleteOrphanRecords("histDataRole");
    }
}
