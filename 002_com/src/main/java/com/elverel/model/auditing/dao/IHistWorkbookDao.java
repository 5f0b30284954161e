/*
 * Declares HistWorkbook data access, adding findOrCreate to the inherited IHistEntityDao
 * operations.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistWorkbook;

public interface IHistWorkbookDao extends IHistEntityDao<HistWorkbook> {
    public HistWorkbook findOrCreate(HistWorkbook histWorkbook);
}
