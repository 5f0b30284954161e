/*
 * Declares HistCollection data access, adding findOrCreate to the inherited IHistEntityDao
 * operations.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistCollection;

public interface IHistCollectionDao extends IHistEntityDao<HistCollection> {
    public HistCollection findOrCreate(HistCollection histCollection);
}
