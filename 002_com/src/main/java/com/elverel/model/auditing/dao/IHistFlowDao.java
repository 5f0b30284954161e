/*
 * Declares HistFlow data access, with findOrCreate beside the inherited IHistEntityDao methods.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistFlow;

public interface IHistFlowDao extends IHistEntityDao<HistFlow> {
    public HistFlow findOrCreate(HistFlow histFlow);
}
