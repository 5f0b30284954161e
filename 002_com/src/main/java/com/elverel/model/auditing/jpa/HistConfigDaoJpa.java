/*
 * Keeps configuration key/value snapshots for the audit history. findOrCreate returns a stored
 * HistConfig that findMatchByFields finds for the same key and value, and otherwise merges the
 * given one. deleteOrphanRecords drops pairs that no HistoricalEvent uses.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistConfigDao;
import com.elverel.model.auditing.entity.HistConfig;

import org.springframework.stereotype.Repository;

@Repository
public class HistConfigDaoJpa extends HistEntityDaoJpa<HistConfig> implements IHistConfigDao
{
    public HistConfigDaoJpa()
    {
        super(HistConfig.class);
    }

    @Override
    public HistConfig findOrCreate(HistConfig histConfig)
    {
        if (histConfig == null)
            return null;
        Object[][] fieldInfoArray = {//
                { "key", histConfig.getKey() }, //
                { "value", histConfig.getValue() }, //
        };
        HistConfig h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }

        return merge(histConfig);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // The base class flushes pending changes first, then deletes by the histConfig link and
        // returns the deleted count.
        return deleteOrphanRecords("histConfig");
    }
}
