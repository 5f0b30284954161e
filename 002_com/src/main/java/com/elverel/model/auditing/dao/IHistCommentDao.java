/*
 * Declares HistComment data access, with findOrCreate beside the inherited IHistEntityDao methods.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistComment;

public interface IHistCommentDao extends IHistEntityDao<HistComment> {
    public HistComment findOrCreate(HistComment histComment);
}
