/*
 * Satisfies the collections service contract with fixed, inert answers: the collection lookups
 * return new empty lists, the count and reindex methods return 0, the searchable version is -1,
 * and the sync-token call returns a single empty page. The content-item operations and the batch
 * permission lookup throw NotImplementedException, while the single permission lookup and the
 * owner-name facet query return null. The class has no fields, so its methods can be called in any
 * order and from any thread.
 */
package com.elverel.domain.collections;

import com.google.common.collect.Lists;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tableau.content.sync.IOriginal;
import tableau.content.sync.IPage;

@Service
public class CollectionsServiceProxy implements ICollectionsService {
    
    /**
     * No dependencies are injected; the constructor takes no parameters and the instance carries
     * no state.
     */
    @Autowired
    public CollectionsServiceProxy() { }
    
    @Override
    public List<ICollection> getCollectionsByIds(IAuthenticatedUser user, List<Integer> collectionIds) {
        // Lists.newArrayList builds a new mutable ArrayList on each call, so a caller may add to
        // the result without affecting other callers.
        return Lists.newArrayList();
    }

    @Override
    public List<ICollection> getCollectionsByIdsFromSource(IAuthenticatedUser user, List<Integer> collectionIds) {
        return Lists.newArrayList();
    }

    @Override
    public List<ICollection> getCollectionsByLuids(IAuthenticatedUser user, List<String> collectionLuids) {
        return Lists.newArrayList();
    }

    @Override
    public List<Integer> getCollectionIdsByLuids(IAuthenticatedUser user, List<String> collectionLuids) {
        return Lists.newArrayList();
    }

    /**
     * Returns null rather than an empty page, so callers must null-check before reading facets.
     */
    public PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
            String searchTerm, String ownerLabelMatchText) {
        return null;
    }

    @Override
    public int reindexCollectionsOnSiteForContentExploration(int siteId) {
        return 0;
    }

    /**
     * Does nothing for any set, including an empty one.
     */
    @Override
    public void reindexCollectionsByIdsForContentExploration(Set<Long> collIdSet) {

    }

    @Override
    public int getTotalCollectionsAcrossAllSites() {
        return 0;
    }

    @Override
    public IPage<IOriginal> getSyncTokens(int maxPageSize) {
        // maxPageSize is ignored; a caller that reads items() and then checks hasNext() stops
        // after this first page, and calling next() anyway yields the same empty page instead of
        // throwing.
        return new IPage<IOriginal>() {
            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public List<IOriginal> items() {
                return Collections.emptyList();
            }

            @Override
            public IPage<IOriginal> next() {
                return this;
            }
        };
    }

    @Override
    public int getSearchableCollectionVersion() {
        // Unlike the count methods, which return 0, this returns -1 on every call.
        return -1;
    }

    public List<Integer> getOwnersForCollections(List<Integer> collectionsIds) {
        // Collections.emptyList is immutable, unlike the Lists.newArrayList results above, so
        // adding to it throws UnsupportedOperationException.
        return Collections.emptyList();
    }

    /**
     * All three paging arguments are ignored; the result is the shared immutable empty list.
     */
    public List<Integer> findIdsBySitePaged(int siteId, int startingId, int maxItems) { return Collections.emptyList();}
    
    public long getCountOfCollectionsAcrossSite(int siteId) {
        return 0;
    }
    
    /**
     * An empty list means this service declares no content types as handled.
     */
    public List<ContentType> handledContentTypes() {
        return Lists.newArrayList();
    }

    public PermissionData getPermissionDataByLuid(IAuthenticatedUser authUser, ContentType contentType,
            UUID contentLuid, PermissionDataParams optionalParams) {
        // Returns null for every content type and LUID, not an empty PermissionData.
        return null;
    }

    public Map<String, PermissionData> getPermissionDataByLuids(IAuthenticatedUser authUser, ContentType contentType,
            List<UUID> contentLuids, PermissionDataParams optionalParams) {
        // The message uses the runtime class name, so a subclass that does not override this
        // reports its own name.
        throw new NotImplementedException("getPermissionDataByLuids not implemented for class " + this.getClass().getName());
    }

    @Override
    public IContentItem getItemById(IAuthenticatedUser authUser, ContentType contentType, int id) {
        // NotImplementedException from commons-lang3 is unchecked, so callers are not forced to
        // declare or catch it.
        throw new NotImplementedException("getItemById method is not implemented");
    }

    @Override
    public IContentItem getByLuid(IAuthenticatedUser authUser, ContentType contentType, UUID contentLuid) {
        throw new NotImplementedException("getByLuid method is not implemented");
    }

    public IContentItem createContent(IAuthenticatedUser authUser, String contentName, IContentItem parentContentItem, UUID contentLuid) {
        throw new NotImplementedException("createContent method is not implemented");
    }

    public java.util.Collection<IContentItem> getContentItems(IAuthenticatedUser user, ContentType contentType, java.util.Collection<UUID> contentLuids) {
        throw new NotImplementedException("getContentItems method is not implemented");
    }

    public IContentItem updateContent(IAuthenticatedUser authUser, UUID contentLuid, UpdateContentParams updateContentParams) {
        throw new NotImplementedException("updateContent method is not implemented");
    }

    public void deleteContent(IAuthenticatedUser authUser, UUID contentLuid) {
        throw new NotImplementedException("deleteContent method is not implemented");
    }

    public List<Integer> getContentIdsForProjects(IAuthenticatedUser user, java.util.Collection<Integer> projectIds, int siteId, int startId, int maxItems) {
        throw new NotImplementedException("getContentIdsForProjects method is not implemented");
    }

    /**
     * Ownership is not transferred, and no exception is raised for any pair of user ids.
     */
    public void transferOwnership(IAuthenticatedUser authUser, int fromUserId, int toUserId) {
    }

    public boolean isUserOwner(IAuthenticatedUser authUser, int userId) {
        // Every user id is reported as not an owner.
        return false;
    }
}
