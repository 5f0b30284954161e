package com.elverel.domain.publicservice.viewoption;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.publicservice.viewoption.entity.ViewOptionKey;
import com.elverel.domain.publicservice.viewoption.entity.WorkbookViewOption;

import java.util.List;

/**
 * Data access object to manipulate WorkbookViewOption entities
 */

public interface IWorkbookViewOptionDao extends IBaseDao<WorkbookViewOption> {

    /**
     * Fetch a list of all view options set for the workbook.
     *
     * @param workbookId
     *            the id of the workbook to fetch view options for
     * @return
     */
    List<WorkbookViewOption> fetchViewOptionsForWorkbook(int workbookId);

    /**
     * Fetch the value of a specific view option for the workbook.
     *
     * @param workbookId
     *            the id of the workbook to fetch view option for.
     * @param key
     *            the view option to fetch
     * @return
     */
    WorkbookViewOption fetchViewOptionForWorkbook(int workbookId, ViewOptionKey key);

    /**
     * Removes every view option row of the workbook in one bulk delete.
     */
    void deleteAllViewOptionsForWorkbook(int workbookId);

    /**
     * Adds a workbook row for each of the project's view option rows, with the same key and value;
     * existing workbook rows are kept.
     */
    void copyViewOptionsFromProjectToWorkbook(Integer projectId, int workbookId);
}
