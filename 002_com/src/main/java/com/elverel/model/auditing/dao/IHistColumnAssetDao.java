/*
 * Declares HistColumnAsset data access, adding findOrCreate to the inherited IHistEntityDao
 * operations.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistColumnAsset;

public interface IHistColumnAssetDao extends IHistEntityDao<HistColumnAsset> {
    public HistColumnAsset findOrCreate(HistColumnAsset histObject);
}
