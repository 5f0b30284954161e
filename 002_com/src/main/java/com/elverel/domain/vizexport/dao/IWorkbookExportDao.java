package com.elverel.domain.vizexport.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.vizexport.WorkbookExportOptions;
import com.elverel.domain.vizexport.entity.WorkbookExport;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.Date;
import java.util.List;
import java.util.SortedMap;

/**
 *
 * This interface defines methods for accessing workbook exports stored in the database.
 *
 */

public interface IWorkbookExportDao extends IBaseDao<WorkbookExport> {

    /**
     * Returns the database record of the workbook generated pdf
     * described by the query arguments associated with a user who created it.
     * If a record is found, it is guaranteed to be up-to-date with
     * the data storage pdf.
     *
     * @param workbookId the id of the workbook in question
     * @param userId the id of the user who saved the view image
     * @return the database record of the workbook pdf export if it matches the model and user
     * id argument and exists in data storage, null otherwise
     */
    WorkbookExport getWorkbookGeneratedPdfForUser(int workbookId, Integer userId,
        String languageId, String localeId, String orientationId, String paperSizeId,
        boolean hideTabs, String exportedViews);

    /**
     * Returns the database record of the workbook generated powerpoint described by the query
     * arguments associated with a user who created it. If a record is found,
     * it is guaranteed to be up-to-date with the data storage export.
     *
     * @param workbookId the id of the workbook in question
     * @param userId the id of the user who saved the view image
     * @return the database record of the export if it matches the arguments
     * and exists in data storage, null otherwise
     */
    WorkbookExport getWorkbookGeneratedPowerpointForUser(int workbookId, Integer userId,
        String languageId, String localeId, boolean hideTabs);

    /**
     * Returns the database record of the view image described by the query
     * arguments associated with a user who created it. If a record is found,
     * it is guaranteed to be up-to-date with the data storage image.
     *
     * @param workbookId
     *  The id of the workbook in question
     *
     * @param userId
     *  The id of the user who saved the view image
     *
     * @param options
     *  The options that control scoping or other behavior
     *
     * @return
     *  The database record of the view image if it matches the model and user id argument
     *  and exists in data storage, null otherwise
     */
    WorkbookExport getWorkbookGeneratedForUser(int workbookId, Integer userId,
        WorkbookExportOptions options, boolean hideTabs);
    /**
     * Returns a list of workbook exports older than the specified date
     *
     * @param limit
     *  The maximum page size
     *
     * @param expirationDate
     *  The date used to check for expired workbook exports
     *
     * @return
     *  The list of workbook exports records older than the specified date.
     */
    List<WorkbookExport> getOldWorkbookExports(Date expirationDate, int limit);

    /**
     * Returns a list of duplicate (older than the first instance of the specific model/view)
     * workbook exports.
     *
     * @param limit
     *  Limit the size of the list to limit elements
     *
     * @return
     *  The list of duplicate workbook exports records to delete
     */
    List<WorkbookExport> getOldDuplicateWorkbookExports(int limit);

    /**
     * Bulk deletes WorkbookExport entities that contain any id in the specified list
     *
     * @param ids
     *  List of ids to delete workbook exports.
     */
    void deleteAllByIds(List<Integer> ids);

    /**
     * Deletes all of the workbook exports associated to a user
     *
     * @param userId
     *  The user id
     */
    void deleteByUserId(Integer userId);

    /**
     * Get all the data ids used by workbook generated exports
     *
     * @return
     *  List of data ids
     */
    List<String> getAllDataIds();

    // Gets all data ids used by workbook generated exports paged with SosItemIdentifier information
    SortedMap<Comparable, SosItemIdentifier> getAllDataIdsPagedWithSosItemIdentifierInfo(int offset, int fetchSize);
}
