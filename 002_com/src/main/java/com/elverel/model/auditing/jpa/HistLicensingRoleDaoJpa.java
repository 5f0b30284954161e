/*
 * Looks up or stores licensing role snapshots for the audit history, using licensingRoleId and
 * name as lookup fields, and purges licensing role rows left without a historical event.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistLicensingRoleDao;
import com.elverel.model.auditing.entity.HistLicensingRole;

import org.springframework.stereotype.Repository;

@Repository
public class HistLicensingRoleDaoJpa extends HistEntityDaoJpa<HistLicensingRole> implements IHistLicensingRoleDao
{
    public HistLicensingRoleDaoJpa()
    {
        super(HistLicensingRole.class);
    }

    @Override
    public HistLicensingRole findOrCreate(HistLicensingRole histLicensingRole)
    {
        if (histLicensingRole == null)
            return null;

        // Each pair is a property name followed by its value, the same shape every history DAO
        // here passes to findMatchByFields.
        Object[][] fieldInfoArray = //
                {   { "licensingRoleId", histLicensingRole.getLicensingRoleId()                                     }, //
                    { "name", histLicensingRole.getName()                                     }, //
                };

        HistLicensingRole h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }
        return merge(histLicensingRole);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // Returns the deleted-row count from the base-class NOT EXISTS delete on
        // he.histLicensingRole.
        return deleteOrphanRecords("histLicensingRole");
    }
}
