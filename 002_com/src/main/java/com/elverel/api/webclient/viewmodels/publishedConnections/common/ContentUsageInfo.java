/*
 * Holds usage hit counts for a piece of content: an all-time total plus totals for the last one,
 * three and twelve months. The values are set once in the constructor and read through getters.
 * Jackson writes a type name so readers can rebuild the registered subclass, and ignores unknown
 * properties when reading.
 */
package com.elverel.api.webclient.viewmodels.publishedConnections.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionUsageInfoViewModel;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({
    // This name string is the JSON type id that maps back to the usage-info subclass.
    @JsonSubTypes.Type(value = PublishedConnectionUsageInfoViewModel.class, name = "PublishedConnectionUsageInfoViewModel")
})
public abstract class ContentUsageInfo {

  private final Long m_hitsTotal;
  private final Long m_hitsLastOneMonthTotal;
  private final Long m_hitsLastThreeMonthsTotal;
  private final Long m_hitsLastTwelveMonthsTotal;

  // The first parameter fills the all-time total. The boxed Long values may be null, and a null is
  // stored and returned unchanged.
  public ContentUsageInfo( Long histTotal,
                           Long hitsLastOneMonthTotal,
                           Long hitsLastThreeMonthsTotal,
                           Long hitsLastTwelveMonthsTotal ) {
    m_hitsTotal = histTotal;
    m_hitsLastOneMonthTotal = hitsLastOneMonthTotal;
    m_hitsLastThreeMonthsTotal = hitsLastThreeMonthsTotal;
    m_hitsLastTwelveMonthsTotal = hitsLastTwelveMonthsTotal;
  }

  public Long getHitsTotal() {
    return m_hitsTotal;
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
}
