/*
 * Declares HistConfig data access, with findOrCreate beside the inherited IHistEntityDao methods.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistConfig;

public interface IHistConfigDao extends IHistEntityDao<HistConfig> {
    public HistConfig findOrCreate(final HistConfig histConfig);
}
