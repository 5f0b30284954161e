/*
 * Declares HistTag data access, with findOrCreate beside the inherited IHistEntityDao methods.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistTag;

public interface IHistTagDao extends IHistEntityDao<HistTag> {
    public HistTag findOrCreate(HistTag histTag);

}
