/*
 * Declares HistView data access, with findOrCreate beside the inherited IHistEntityDao methods.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistView;

public interface IHistViewDao extends IHistEntityDao<HistView> {
    public HistView findOrCreate(HistView histView);
}
