/*
 * Declares HistDataRole data access, adding findOrCreate to the inherited IHistEntityDao
 * operations.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistDataRole;

public interface IHistDataRoleDao extends IHistEntityDao<HistDataRole> {
    public HistDataRole findOrCreate(HistDataRole histDataRole);
}
