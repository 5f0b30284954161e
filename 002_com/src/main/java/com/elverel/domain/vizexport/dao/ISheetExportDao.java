package com.elverel.domain.vizexport.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.vizexport.SheetExportType;
import com.elverel.domain.vizexport.SheetImageOptions;
import com.elverel.domain.vizexport.entity.SheetExport;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.Date;
import java.util.List;
import java.util.SortedMap;

/**
 *
 * This interface defines methods for accessing sheet images stored in the database.
 *
 */

public interface ISheetExportDao extends IBaseDao<SheetExport> {

    /**
     * Returns the database record of the view image described by the query
     * arguments associated with a user who created it. If a record is found,
     * it is guaranteed to be up-to-date with the data storage image.
     *
     * @param model  the model with all the information to identify the view image
     * @param userId  the id of the user who saved the view image
     * @param customizedViewId  the id of the customized view used to generate the image
     * @return  the database record of the view image if it matches the model and user id argument
     *          and exists in data storage, null otherwise
     */
    SheetExport getCustomizedViewGeneratedSheetForUser(SheetImageOptions model, int userId, int customizedViewId, int siteId,
            SheetExportType exportType);

    /**
     * Returns the database record of the view image described by the query
     * arguments associated with a user who created it. If a record is found,
     * it is guaranteed to be up-to-date with the data storage image.
     *
     * @param model
     *  The model containing all the information to identify the view image
     * @param view
     *  The view containing all the information to identify the view image
     * @param userId
     *  The id of the user who saved the view image
     *
     * @return
     *  The database record of the view image if it matches the model and user id
     *  argument and exists in data storage, null otherwise
     */
    SheetExport getViewGeneratedSheetForUser(SheetImageOptions model, IView view, int userId,
            SheetExportType exportType);

    /**
     * Returns a list of sheet images older than the specified date
     *
     * @param limit
     *  The maximum page size
     *
     * @param expirationDate
     *  The date used to check for expired sheet images
     *
     * @return
     *  The list of sheet image records older than the specified date.
     */
    List<SheetExport> getOldSheetImages(Date expirationDate, int limit);

    /**
     * Returns a list of duplicate (older than the first instance of the specific model/view)
     * sheet view images.
     *
     * @param limit
     *  Limit the size of the list to limit elements
     *
     * @return
     *  The list of duplicate sheet image records to delete
     */
    List<SheetExport> getOldDuplicateSheetImages(int limit);

    /**
     * Bulk deletes SheetExport entities that contain any id in the specified list
     *
     * @param ids
     *  List of ids to delete sheet exports.
     */
    void deleteAllByIds(List<Integer> ids);

    /**
     * Delete all of the sheet images that a user internally owns
     *
     * @param userId
     *  The owning user
     */
    void deleteByUserId(Integer userId);

    /**
     * Delete the sheet exports for the specified view
     *
     * @param viewId
     *  The id of the view to clear sheet exports
     */
    void deleteByView(int viewId);

    /**
     * Delete the sheet exports for the specified customized view
     *
     * @param customizedViewId
     *  The id of the customizedview to clear sheet exports
     */
    void deleteByCustomizedView(int customizedViewId);

    /**
     * Delete the generated sheet exports for the specified views
     *
     * @param viewIds
     *  The ids of the views to clear sheet images
     */
    void deleteAllByViewIds(List<Integer> viewIds);

    /**
     * Get all of the data ids that are being used by sheet exports
     *
     * @return
     *  List of data ids
     */
    List<String> getAllDataIds();

    /**
     * Gets all data ids used by sheet exports paged with SosItemIdentifier information
     *
     * @param offset
     *  The offset into the result set
     * @param fetchSize
     *  The number of results to return
     */
    SortedMap<Comparable, SosItemIdentifier> getAllDataIdsPagedWithSosItemIdentifierInfo(int offset, int fetchSize);
}
