/*
 * Finds or stores column asset snapshots used by historical events, looked up by columnAssetId and
 * name, and purges snapshots left without any event.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistColumnAssetDao;
import com.elverel.model.auditing.entity.HistColumnAsset;

import org.springframework.stereotype.Repository;

@Repository
public class HistColumnAssetDaoJpa extends HistEntityDaoJpa<HistColumnAsset> implements IHistColumnAssetDao
{

    public HistColumnAssetDaoJpa()
    {
        super(HistColumnAsset.class);
    }

    @Override
    public int deleteOrphanRecords()
    {
        return deleteOrphanRecords("histColumnAsset");
    }

    @Override
    public HistColumnAsset findOrCreate(HistColumnAsset histColumnAsset)
    {
        if (histColumnAsset == null)
            return null;
        Object[][] fieldInfoArray = {{ "columnAssetId", histColumnAsset.getColumnAssetId() },
                { "name", histColumnAsset.getName() }};
        // When findMatchByFields returns a row, that row is handed back as is and the argument is
        // not merged.
        HistColumnAsset h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }
        return merge(histColumnAsset);
    }
}
