/*
 * Declares HistTableAsset data access, adding findOrCreate to the inherited IHistEntityDao
 * operations.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistTableAsset;

public interface IHistTableAssetDao extends IHistEntityDao<HistTableAsset> {
    public HistTableAsset findOrCreate(HistTableAsset histObject);
}
