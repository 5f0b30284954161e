/*
 * Writes access audit entries for views and reads view statistics back. It can total hits over a
 * set of view ids, page through a site's statistics up to an expiry time, rank the most popular
 * views while leaving out hidden ids, and delete one view's statistics.
 */
package com.elverel.domain.content.views.usage;

import com.elverel.domain.PagedRequestInfo;
import com.elverel.domain.PagedResponse;
import com.elverel.domain.user.IAuthenticatedUser;

import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface IViewUsageStatRecorder {

    void auditAccessView(final int siteId, final int userId, final String actorId, final int sheetId, final String viewName, final Date eventTime);

    long getAggregatedTotalHitsForViews(IAuthenticatedUser user, Collection<Integer> viewIdList);

    /**
     * Paging works through ViewsStatsPagingToken, which carries the user id and view id to
     * continue from.
     */
    PagedResponse<IViewsStat,ViewsStatsPagingToken> getViewsStats(int siteId, ZonedDateTime expiredTime,
                                                                  PagedRequestInfo<ViewsStatsPagingToken> pagedRequestInfo);

    List<IViewsStat> getMostPopularViews(IAuthenticatedUser user, int siteId, Collection<Integer> hiddenViewIds, int numberOfViews);

    void deleteViewsStatsByView(IAuthenticatedUser user, int viewId);
}
