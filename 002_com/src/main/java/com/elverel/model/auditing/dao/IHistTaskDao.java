/*
 * Declares HistTask data access, with findOrCreate beside the inherited IHistEntityDao methods.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistTask;

public interface IHistTaskDao extends IHistEntityDao<HistTask> {

    HistTask findOrCreate(HistTask histTask);

}
