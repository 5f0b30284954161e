/*
 * Deduplicates collection snapshots for the audit history by looking them up on collectionLuid and
 * name, and deletes collection rows that no HistoricalEvent references.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistCollectionDao;
import com.elverel.model.auditing.entity.HistCollection;

import org.springframework.stereotype.Repository;

@Repository
public class HistCollectionDaoJpa extends HistEntityDaoJpa<HistCollection> implements IHistCollectionDao
{
    public HistCollectionDaoJpa()
    {
        super(HistCollection.class);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // The argument is the HistoricalEvent property holding the collection link, which gives
        // the subquery "he.histCollection = t.id"; the result is the number of rows deleted.
        return deleteOrphanRecords("histCollection");
    }

    @Override
    public HistCollection findOrCreate(HistCollection histCollection)
    {
        if (histCollection == null)
            return null;
        Object[][] fieldInfoArray = {//
                { "collectionLuid", histCollection.getCollectionLuid() }, //
                { "name", histCollection.getName() }, //
        };
        HistCollection h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }
        return merge(histCollection);
    }

}
