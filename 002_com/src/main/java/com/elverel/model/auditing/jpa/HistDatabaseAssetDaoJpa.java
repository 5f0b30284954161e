/*
 * Looks up or persists database asset snapshots for audit events by databaseAssetId and name, and
 * clears snapshots that no HistoricalEvent refers to.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistDatabaseAssetDao;
import com.elverel.model.auditing.entity.HistDatabaseAsset;

import org.springframework.stereotype.Repository;

@Repository
public class HistDatabaseAssetDaoJpa extends HistEntityDaoJpa<HistDatabaseAsset> implements IHistDatabaseAssetDao
{
    public HistDatabaseAssetDaoJpa()
    {
        super(HistDatabaseAsset.class);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // Produces "he.histDatabaseAsset = t.id" in the base class's NOT EXISTS subquery and
        // returns the number of deleted rows.
        return deleteOrphanRecords("histDatabaseAsset");
    }

    @Override
    public HistDatabaseAsset findOrCreate(HistDatabaseAsset histDatabaseAsset)
    {
        // No query runs for a null asset.
        if (histDatabaseAsset == null)
            return null;
        Object[][] fieldInfoArray = {{ "databaseAssetId", histDatabaseAsset.getDatabaseAssetId() },
                { "name", histDatabaseAsset.getName() }};
        HistDatabaseAsset h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }
        return merge(histDatabaseAsset);
    }
}
