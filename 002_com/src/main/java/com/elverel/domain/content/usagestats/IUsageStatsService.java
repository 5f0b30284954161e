package com.elverel.domain.content.usagestats;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

//* Usage Stats Service
public interface IUsageStatsService {
  /**
   * Each of these maps is keyed by a content id taken from contentIds.
   */
  Map<Integer, Long> getTotalHitsMap(IAuthenticatedUser user, ContentType contentType,
      Collection<Integer> contentIds);

  Map<Integer, Long> getLastTwoWeeksTotalHitsMap(IAuthenticatedUser user,
      ContentType contentType, Collection<Integer> contentIds);

  Map<Integer, Long> getLastOneMonthTotalHitsMap(IAuthenticatedUser user,
      ContentType contentType, Collection<Integer> contentIds);

  Map<Integer, Long> getLastThreeMonthsTotalHitsMap(IAuthenticatedUser user,
      ContentType contentType, Collection<Integer> contentIds);

  Map<Integer, Long> getLastTwelveMonthsTotalHitsMap(IAuthenticatedUser user,
      ContentType contentType, Collection<Integer> contentIds);

  /**
   * Gathers the five per-window totals into one ContentUsageInfo per content id.
   */
  Map<Integer, ContentUsageInfo> getContentUsageInfo(IAuthenticatedUser user,
                                                     ContentType contentType, Collection<Integer> contentIds);

  /** Computes total hits for each day specified by the parameters. startDay is inclusive. endDay is
   * exclusive.
   *
   * @param startDay days since 1899/12/30. See currentDays() and getJulianDaysForDate().
   * @param endDay days since 1899/12/30. See currentDays() and getJulianDaysForDate().
   */
  List<Long> getHitsTimeSeries(
      IAuthenticatedUser user,
      ContentType contentType,
      List<Integer> ids,
      int startDay,
      int endDay
  );

  /**
   * Records against the given date rather than the current time; flush() below forces pending
   * records to disk.
   */
  void recordUsage(IAuthenticatedUser user, ContentType viewContentType, int viewId, Date date);

  /**
   * Force a flush (write to disk) of any unwritten records.
   */
  void flush();
}
