/*
 * Declares the persistence operations for customized view rows, on top of those inherited from
 * IBaseDao. They cover lookups by site, id, luid, view, creator, name and url id, and paged and
 * counted searches over sets of views. They also cover bulk deletes, scans of data and thumbnail
 * ids, and selection of ids of hidden or expired views. The paged finders and the count methods
 * take matching view and creator filters, so a count can be paired with the paged results for the
 * same filter.
 */
package com.elverel.domain.content.customizedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.SortedMap;

public interface ICustomizedViewDao extends IBaseDao<CustomizedViewEntity> {
    /**
     * Both single-row lookups take the site id with the key. The luid is passed as a string,
     * matching CustomizedViewEntity.getLuid, which renders the UUID column as text.
     */
    public CustomizedViewEntity findBySiteIdAndId(int siteId, final int id);
    public CustomizedViewEntity findBySiteIdAndLuid(int siteId, final String luidString);
    public List<CustomizedViewEntity> findByViewId(final int viewId);
    /**
     * Unlike the unbounded findByViewId, this takes a cut-off Date and a cap on how many entities
     * come back.
     */
    public List<CustomizedViewEntity> findByViewIdAccessedAfter(int siteId, final int viewId, final Date accessedAfter, final int maxNumberToReturn);
    public List<CustomizedViewEntity> findByViewOrStartView(final int viewId);
    public List<CustomizedViewEntity> findByUser(final int userId);
    public CustomizedViewEntity findByViewIdCreatorIdAndName(int viewId, int creatorId, String name);
    public CustomizedViewEntity findByViewIdCreatorIdSharedAndName(int viewId, int creatorId, String name);
    public CustomizedViewEntity findByViewIdCreatorIdAndUrlId(final Integer viewId, final Integer creatorId, final String urlId);
    public List<CustomizedViewEntity> findByViewAndCreatorOrShared(Integer viewId, Integer creatorId);
    public List<CustomizedViewEntity> findByViewAndCreator(Integer viewId, Integer creatorId);

    /**
     * These three return the ICustomizedView interface rather than the entity, and take sort
     * clauses plus firstResultIndex and maxResults for paging. The getCountBy methods below take
     * the same view and creator filters without paging.
     */
    public List<ICustomizedView> findByViews(List<Integer> viewIds, List<SortOrderClause> sortOrderClauses, int firstResultIndex, int maxResults);
    public List<ICustomizedView> findByViewsAndCreatorOrShared(List<Integer> viewIds, Integer creatorId, List<SortOrderClause> sortOrderClauses, int firstResultIndex, int maxResults);
    public List<ICustomizedView> findByViewsAndCreator(List<Integer> viewIds, Integer creatorId, List<SortOrderClause> sortOrderClauses, int firstResultIndex, int maxResults);
    public int getCountByViews(List<Integer> viewIds);
    public int getCountByViewsAndCreatorOrShared(List<Integer> viewIds, Integer creatorId);
    public int getCountByViewsAndCreator(List<Integer> viewIds, Integer creatorId);
    public List<CustomizedViewEntity> findHiddenLinkedByCvId(int cvId);
    @SuppressWarnings("unused")
    void deleteByUser(Integer userId);

    /**
     * Takes a list of ids, such as those returned by getIdsOfHiddenCustomizedViews or
     * getIdsOfExpiredCustomizedViews.
     */
    public void deleteByIds(List<Integer> idsToDelete);

    public List<String> getAllDataIds();
    public List<String> getAllDataIds(int siteLuid);
    /**
     * Returns a SortedMap keyed by raw Comparable, with each key mapping to a SosItemIdentifier,
     * starting from lastGlobalId. The thumbnail variant below has the same shape.
     */
    public SortedMap<Comparable, SosItemIdentifier> getAllDataIdsPagedWithSosItemIdentifierInfo(int lastGlobalId, int siteId);
    public CustomizedViewEntity findByDataId(String dataIdToFind);

    public List<String> getAllThumbnailIds();
    public List<String> getAllThumbnailIds(int siteLuid);
    public SortedMap<Comparable, SosItemIdentifier> getAllThumbnailIdsPagedWithSosItemIdentifierInfo(int lastGlobalId, int tableauSiteId);
    public CustomizedViewEntity findByThumbnailId(String thumbnailIdToFind);
    /**
     * Takes a retention span in days and a set of CreatedByFeature values. The expired-view
     * variant below also takes lastTopIdPurged and a last-accessed cut-off Date.
     */
    public List<Integer> getIdsOfHiddenCustomizedViews(int siteId, int topIdsReturned,
                                                       int hiddenDaysToKeep,
                                                       EnumSet<ICustomizedView.CreatedByFeature> createdByFeatures);

    public List<Integer> getIdsOfExpiredCustomizedViews(int siteId, int lastTopIdPurged, int topIdsReturned,
                                                        final Date lastAccessedAtTooEarly,
                                                        final EnumSet<ICustomizedView.CreatedByFeature> createdByFeatures);

    public CustomizedViewEntity mergeModifiedCustomizedView(CustomizedViewEntity customizedViewModified);
}
