/*
 * Collects a site's view statistics since a given time from the remote analytics service,
 * following paging tokens until none remains, and turns each item into a UserViewDatum for the
 * trainer. The page size is read from configuration on every call, and any failure while paging is
 * logged with the site id and luid, then rethrown.
 */
package com.elverel.recommendations;

import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.ml.data.UserViewDatum;
import com.elverel.recommendations.remoteservices.IRemoteAnalyticsService;
import com.elverel.recommendations.remoteservices.IRemotePagedResponse;
import com.elverel.recommendations.remoteservices.IRemoteViewsStat;
import com.elverel.recommendations.remoteservices.IRemoteViewsStatsPagingToken;

import java.sql.Timestamp;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class VizRecTrainerInputReader {
  private final Logger m_logger = LoggerFactory.getLogger(VizRecTrainerInputReader.class);
  private IRemoteAnalyticsService m_analyticsService;
  private final Environment m_env;
  private static final String PAGE_SIZE_CONFIG_KEY = "recommendations.vizrecs.views_stats_page_size";

  @Autowired
  public VizRecTrainerInputReader(Environment env, IRemoteAnalyticsService analyticsService) {
    m_analyticsService = analyticsService;
    m_env = env;
  }

  @Instrumented("service.vizrecommendations.fetchTrainerInputForSite")
  public List<UserViewDatum> fetchTrainerInputForSite(int siteId, String siteLuid, ZonedDateTime since) {
    // Read before the try, so a missing key or non-numeric value throws without the site-specific
    // error log below.
    int pageSize = Integer.parseInt(m_env.getRequiredProperty(PAGE_SIZE_CONFIG_KEY));
    // A null token asks for the first page; the do-while guarantees at least one request, so even
    // a site with no views costs one call.
    IRemoteViewsStatsPagingToken nextPageToken = null;
    List<UserViewDatum> allViewsStats = new ArrayList<>();
    try {
      do {
        IRemotePagedResponse<IRemoteViewsStat, IRemoteViewsStatsPagingToken> viewsStatsPage =
                m_analyticsService.getViewsStats(siteId, since, nextPageToken, pageSize);
        // The loop ends once the service returns a null token; the items of that last page are
        // still added before the check.
        nextPageToken = viewsStatsPage.getNextPageToken();
        m_logger.debug("Retrieved page of views_stats with {} items", viewsStatsPage.getItems().size());
        List<UserViewDatum> pageOfViewsStats = viewsStatsPage.getItems().stream()
                .map(VizRecTrainerInputReader::convertViewsStatToUserViewDatum)
                .collect(Collectors.toList());

        allViewsStats.addAll(pageOfViewsStats);
      } while (nextPageToken != null);
    } catch (Exception e) {
      // SLF4J treats the trailing exception as the throwable, so its stack trace is logged
      // alongside both placeholders.
      m_logger.error("Retrieving views_stats for site [id:{}, luid:{}] failed with error ", siteId, siteLuid, e);
      throw e;
    }

    return allViewsStats;
  }

  /**
   * Rebuilds the view time as a java.sql.Timestamp from its millisecond value; user id, view id
   * and view count pass through as-is.
   */
  private static UserViewDatum convertViewsStatToUserViewDatum(IRemoteViewsStat viewsStat) {
    return new UserViewDatum(viewsStat.getUserId(),
            viewsStat.getViewId(),
            viewsStat.getNViews(),
            new Timestamp(viewsStat.getTime().getTime()));
  }
}
