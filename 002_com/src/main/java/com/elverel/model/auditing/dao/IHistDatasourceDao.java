/*
 * Declares HistDatasource data access, adding findOrCreate to the inherited IHistEntityDao
 * operations.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistDatasource;

public interface IHistDatasourceDao extends IHistEntityDao<HistDatasource> {
    public HistDatasource findOrCreate(HistDatasource histDatasource);
}
