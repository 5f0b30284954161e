/*
 * Declares view persistence queries on top of the site-specific and authorizable DAO contracts it
 * extends. It adds lookups by name, path, luid, repository URL, sheet and thumbnail, plain,
 * batched and paged thumbnail listings, and cache invalidation across projects or workbooks.
 * WorkbookViewDeleteAction uses findById to load a view and deleteById to remove it.
 */
package com.elverel.domain.content.views.dao;

import com.elverel.core.basedao.IBaseSiteSpecificDao;
import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.entity.Workbook;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Both parent interfaces are typed on View, and the overrides below restate their lookups for
 * views.
 */
public interface IViewDao
    extends IBaseSiteSpecificDao<View>, IAuthorizableDao<View> {

    @Override
    View findById(int id);

    @Override
    long getAllCount();

    @Override
    View findBySiteIdAndId(int siteId, int id);

    List<View> findBySiteIdAndIds(int siteId, Collection<Integer> ids);

    View findByNameAndWorkbook(String name, int workbookId);

    View findByRepositoryUrl(String repositoryUrl, Integer siteId);

    View findByThumbnailId(String thumbnailLuid);

    View findByPath(String path, String name, int projectId);

    List<String> getAllThumbnailIds();

    /**
     * Each row is an untyped Object array, and the implementation defines its columns.
     */
    List<Object[]> getAllThumbnailIdsWithSiteInfo();

    List<String> getAllThumbnailIds(int batchSize);

    List<String> getExportableThumbnailIds(int sheetType);

    /**
     * Paging takes a page number and a page size, and the site-info variant below takes the same
     * pair.
     */
    List<Object[]> getAllThumbnailIdsPaged(int page, int pageSize);

    List<Object[]> getAllThumbnailIdsPagedWithSiteInfo(int page, int pageSize);

    List<Integer> getImportableIds();

    List<View> findBySiteIdAndWorkbookIds(int siteId, List<Integer> workbookIds);

    List<View> findByWorkbookIds(Collection<Integer> workbookIds);

    List<View> findViewsByWorkbook(Workbook workbook);

    @Override
    View findByLuid(int siteId, String viewLuid);

    List<View> findByIds(Collection<Integer> ids);

    View findBySheetIdWorkbookIdAndSiteId(String sheetLuid, Integer workbookId, Integer siteId);

    /**
     * Unlike the page-based methods, this takes a marker and a row count, limited to one site.
     */
    List<View> findPaged(int marker, int rows, int siteId);

    List<Integer> findIdsByWorkbookIds(Collection<Integer> workbookIds, int page, int pageSize);

    List<View> findLowestIndexedViewsByWorkbookIds(Collection<Integer> workbookIds);

    List<View> findDefaultIndexedViewsByWorkbookIds(Collection<Integer> workbookIds);

    /**
     * Both invalidate methods act on every view inside the given projects or workbooks and return
     * an int.
     */
    int invalidateCacheForAllViewsInProjects(Collection<Integer> projectIds);

    Date getForCacheUpdatedAt(int id);

    int invalidateCacheForAllViewsInWorkbooks(Collection<Integer> workbookIds);
}
