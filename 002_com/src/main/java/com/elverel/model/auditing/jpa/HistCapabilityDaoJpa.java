/*
 * Stores capability snapshots for the audit history without duplicating them. findOrCreate first
 * asks the inherited findMatchByFields for a stored row using the capabilityId, name and allow
 * values and returns any row it finds; only when none is found does it merge the new one.
 * deleteOrphanRecords later clears rows that no HistoricalEvent points to.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistCapabilityDao;
import com.elverel.model.auditing.entity.HistCapability;

import org.springframework.stereotype.Repository;

@Repository
public class HistCapabilityDaoJpa extends HistEntityDaoJpa<HistCapability> implements IHistCapabilityDao
{
    public HistCapabilityDaoJpa()
    {
        super(HistCapability.class);
    }

    @Override
    public HistCapability findOrCreate(HistCapability histCapability)
    {
        // Null input returns null and runs no query.
        if (histCapability == null)
            return null;
        Object[][] fieldInfoArray = {//
                { "capabilityId", histCapability.getCapabilityId() }, //
                { "name", histCapability.getName() }, //
                { "allow", histCapability.getAllow() }, //
        };
        HistCapability h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }

        return merge(histCapability);
    }

    @Override
    public int deleteOrphanRecords()
    {
        return deleteOrphanRecords("histCapability");
    }
}
