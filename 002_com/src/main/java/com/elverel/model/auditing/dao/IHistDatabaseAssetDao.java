/*
 * Declares HistDatabaseAsset data access, adding a findOrCreate that returns a HistDatabaseAsset
 * to the IHistEntityDao operations.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistDatabaseAsset;

public interface IHistDatabaseAssetDao extends IHistEntityDao<HistDatabaseAsset> {
    public HistDatabaseAsset findOrCreate(HistDatabaseAsset histObject);
}
