/*
 * Declares queries over MaterializedViewsSheetStatusEntity rows scoped by project or site,
 * workbook and view ids: enabled sheets and per-view MaterializedViewStateForResource values,
 * counts of enabled, disallowed or not-disabled views, raw Object[] listings, and bulk deletes
 * returning int counts.
 */
package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.materializedviews.entity.MaterializedViewsSheetStatusEntity;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IMaterializedViewsSheetStatusDao extends IBaseDao<MaterializedViewsSheetStatusEntity> {
    Collection<MaterializedViewsSheetStatusEntity> findBySiteIdWorkbookIdAndViewIds(int projectId, int workbookId, Set<Integer> viewIds);

    Set<Integer> findEnabledSheets(Set<Integer> viewIds, Integer siteId, Integer workbookId);

    Map<Integer, IMaterializedViewService.MaterializedViewStateForResource> findStatesForViews(Set<Integer> viewIds);

    /**
     * Returns raw Object[] rows, so callers read columns by position; the short state selects
     * sheets and numIdleSheetsToKeep is passed as an int.
     */
    List<Object[]> findSheetsGroupByWorkbookInState(short state, int numIdleSheetsToKeep);

    int findCountOfEnabledSheetsBySite(int siteId);

    int deleteDisabledSheets();

    int deleteEntriesForDisabledSites();

    public List<Object[]> getEnabledViewsBySite(int siteid);

    public List<Object[]> getTimestampsForAccelerationAndRefresh(int projectId, int workbookId, int viewId);

    public int deleteEntriesOfSite(int siteId);

    /**
     * currentSiteId is a boxed Integer, so a caller may pass null; FilterParams further narrows
     * the count.
     */
    public int getNotDisabledViewsCount(Integer currentSiteId, FilterParams filterParams);
    
    int findNumOfDisallowedViews(int projectId, int workbookId, Set<Integer> viewIds);

    public boolean isSheetEnabled(int workbookId, int viewId);

	public Collection<Integer> findEnabledWorkbooksByIds(List<Integer> workbookIds, int projectId);
}
