/*
 * Workbook-typed version DAO; adds nothing to the inherited published-resource version operations.
 */
package com.elverel.domain.content.workbooks.dao;

import com.elverel.domain.content.dao.IPublishedResourceVersionDao;
import com.elverel.domain.content.workbooks.entity.WorkbookVersion;

public interface IWorkbookVersionDao extends IPublishedResourceVersionDao<WorkbookVersion> {

}
