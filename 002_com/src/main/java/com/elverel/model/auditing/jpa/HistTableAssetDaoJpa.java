/*
 * Data access for HistTableAsset rows. deleteOrphanRecords hands the name "histTableAsset" to the
 * inherited cleanup. findOrCreate matches on tableAssetId and name through findMatchByFields and
 * returns that row. It merges the given entity only when the lookup returns null.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistTableAssetDao;
import com.elverel.model.auditing.entity.HistTableAsset;

import org.springframework.stereotype.Repository;

/**
 * @see {@link IHistTableAssetDao}
 */

@Repository
public class HistTableAssetDaoJpa extends HistEntityDaoJpa<HistTableAsset> implements IHistTableAssetDao {
    public HistTableAssetDaoJpa() {
        super(HistTableAsset.class);
    }

    @Override
    public int deleteOrphanRecords() {
        return deleteOrphanRecords("histTableAsset");
    }

    @Override
    public HistTableAsset findOrCreate(HistTableAsset histTableAsset) {
        // Null in gives null out, with no database call.
        if (histTableAsset == null) {
            return null;
        }
        Object[][] fieldInfoArray = {
                {"tableAssetId", histTableAsset.getTableAssetId()},
                {"name", histTableAsset.getName()}
        };
        HistTableAsset h = findMatchByFields(fieldInfoArray);
        if (h != null) {
            return h;
        }
        return merge(histTableAsset);
    }
}
