/*
 * Immutable value object holding five Long hit totals, set once in the constructor and compared
 * field by field in equals and hashCode.
 */
package com.elverel.domain.content.usagestats;

import java.util.Objects;

public class ContentUsageInfo {

  /**
   * The fields are boxed Long, so any of them may be null; nothing here checks or defaults them.
   */
  private final Long m_hitsTotal;
  private final Long m_hitsLastTwoWeeksTotal;
  private final Long m_hitsLastOneMonthTotal;
  private final Long m_hitsLastThreeMonthsTotal;
  private final Long m_hitsLastTwelveMonthsTotal;

  /**
   * Arguments are stored as given, with no null checks and no consistency checks between the
   * windows.
   */
  public ContentUsageInfo(Long hitsTotal, Long hitsLastTwoWeeksTotal, Long hitsLastOneMonthTotal,
      Long hitsLastThreeMonthsTotal, Long hitsLastTwelveMonthsTotal) {
    m_hitsTotal = hitsTotal;
    m_hitsLastTwoWeeksTotal = hitsLastTwoWeeksTotal;
    m_hitsLastOneMonthTotal = hitsLastOneMonthTotal;
    m_hitsLastThreeMonthsTotal = hitsLastThreeMonthsTotal;
    m_hitsLastTwelveMonthsTotal = hitsLastTwelveMonthsTotal;
  }

  public Long getHitsTotal() {
    return m_hitsTotal;
  }

  public Long getHitsLastTwoWeeksTotal() {
    return m_hitsLastTwoWeeksTotal;
  }

  public Long getHitsLastOneMonthTotal() {
    return m_hitsLastOneMonthTotal;
  }

  public Long getHitsLastThreeMonthsTotal() {
    return m_hitsLastThreeMonthsTotal;
  }

  public Long getHitsLastTwelveMonthsTotal() {
    return m_hitsLastTwelveMonthsTotal;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing exact classes means a subclass instance never equals a ContentUsageInfo, which
    // keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ContentUsageInfo usageInfo = (ContentUsageInfo) o;
    // Objects.equals treats two nulls as equal, so instances with nulls in the same slots still
    // compare equal.
    return Objects.equals(m_hitsTotal, usageInfo.m_hitsTotal) &&
        Objects.equals(m_hitsLastTwoWeeksTotal, usageInfo.m_hitsLastTwoWeeksTotal) &&
        Objects.equals(m_hitsLastOneMonthTotal, usageInfo.m_hitsLastOneMonthTotal) &&
        Objects.equals(m_hitsLastThreeMonthsTotal, usageInfo.m_hitsLastThreeMonthsTotal) &&
        Objects.equals(m_hitsLastTwelveMonthsTotal, usageInfo.m_hitsLastTwelveMonthsTotal);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, so equal instances share a hash code.
    return Objects.hash(m_hitsTotal, m_hitsLastTwoWeeksTotal, m_hitsLastOneMonthTotal,
        m_hitsLastThreeMonthsTotal, m_hitsLastTwelveMonthsTotal);
  }
}
