/*
 * Translates a paged views-statistics request between remote and domain types. The remote page
 * token is rebuilt as a domain token, and the recorder fetches one page for the site since the
 * given time. The items and the next token are then wrapped back for the caller. A null token is
 * kept as null in both directions and is never wrapped.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.domain.PagedRequestInfo;
import com.elverel.domain.PagedResponse;
import com.elverel.domain.content.views.usage.IViewUsageStatRecorder;
import com.elverel.domain.content.views.usage.IViewsStat;
import com.elverel.domain.content.views.usage.ViewsStatsPagingToken;
import com.elverel.recommendations.remoteservices.IRemoteAnalyticsService;
import com.elverel.recommendations.remoteservices.IRemotePagedResponse;
import com.elverel.recommendations.remoteservices.IRemoteViewsStat;
import com.elverel.recommendations.remoteservices.IRemoteViewsStatsPagingToken;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UsageStatsServiceProxy implements IRemoteAnalyticsService
{
	@Override
  public IRemotePagedResponse<IRemoteViewsStat, IRemoteViewsStatsPagingToken> getViewsStats( int siteId, ZonedDateTime since, IRemoteViewsStatsPagingToken pageToken, int maxCount )
  {	
    // Copies the start user id and start view id out of the remote token. For example, a token
    // reporting user 12 and view 340 becomes a domain token holding those same two ids.
    ViewsStatsPagingToken nextPageToken = ( pageToken == null ) ? null : new ViewsStatsPagingToken( pageToken.getStartUserId(), pageToken.getStartViewId() );
    PagedRequestInfo<ViewsStatsPagingToken> pagingParams = new PagedRequestInfo<>( nextPageToken, maxCount );
    PagedResponse<IViewsStat, ViewsStatsPagingToken> page = m_viewStatRecorder.getViewsStats( siteId, since, pagingParams );
    List<IRemoteViewsStat> wrappedViewsStats = page.getItems().stream().map( ViewsStatsWrapper::new ).collect( Collectors.toList() );
    // A null next token is not wrapped, because the token proxy's getters read fields from the
    // wrapped token and would fail on a null reference.
    ViewsStatsPagingTokenProxy wrappedPageToken = ( page.getNextPageToken() == null ) ? null : new ViewsStatsPagingTokenProxy( page.getNextPageToken() );
    return new PagedResponseProxy<IRemoteViewsStat, IRemoteViewsStatsPagingToken>( wrappedViewsStats, wrappedPageToken );
  }

  @Autowired
  private IViewUsageStatRecorder m_viewStatRecorder;
}
