/*
 * Declares HistFlowDraft data access, adding findOrCreate to the inherited IHistEntityDao
 * operations.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistFlowDraft;

public interface IHistFlowDraftDao extends IHistEntityDao<HistFlowDraft> {
    public HistFlowDraft findOrCreate(HistFlowDraft histFlowDraft);
}
