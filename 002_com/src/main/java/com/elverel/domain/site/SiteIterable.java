package com.elverel.domain.site;

import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Iterables over all sites (or their ids) in order of id, read from the site service a page at a
 * time as the iteration goes. The user must be allowed to list all sites (a system admin or a
 * service process user).
 */
public final class SiteIterable {
    private static final int PAGE_SIZE = 100;
    /** Below every site id, so that iterating from it visits all sites. */
    private static final int BEFORE_FIRST_ID = -1;

    private SiteIterable() {
    }

    public static Iterable<ISite> newSitesIterable(IAuthenticatedUser user, ISiteService siteService) {
        return newSitesIterable(BEFORE_FIRST_ID, user, siteService);
    }

    /**
     * The sites whose ids are larger than startAfterId.
     */
    public static Iterable<ISite> newSitesIterable(int startAfterId, IAuthenticatedUser user, ISiteService siteService) {
        return DomainIterableUtil.newFlattenedIterable(PAGE_SIZE, startAfterId,
                (lastId, pageSize) -> siteService.getSites(user, lastId, pageSize), ISite::getId);
    }

    public static Iterable<Integer> newSiteIdsIterable(IAuthenticatedUser user, ISiteService siteService) {
        return DomainIterableUtil.newFlattenedIterable(PAGE_SIZE, BEFORE_FIRST_ID,
                (lastId, pageSize) -> siteService.getSiteIds(user, lastId, pageSize), id -> id);
    }
}
