/*
 * Declares how stored sheet exports are deleted by view, user or customized view.
 */
package com.elverel.domain.vizexport;

public interface ISheetExportDeletionService {
    void deleteByViewId(int viewId);

    void deleteByUserId(Integer userId);

    void deleteByCustomizedViewId(int customizedViewId);
}
