/*
 * Combines a metric's hit counts with a favorites total. The hit getters read through to the
 * wrapped usage info on every call, over all time and the one, three and twelve month windows,
 * while the favorites total is stored once at construction.
 */
package com.elverel.api.webclient.viewmodels.cmp.usagestats;

import com.elverel.domain.content.usagestats.ContentUsageInfo;

public class MetricUsageInfoViewModel
{
    private final ContentUsageInfo m_contentUsageInfo;
    private final Long m_favoritesTotal;

    public MetricUsageInfoViewModel(ContentUsageInfo usageInfo, Long favoritesTotal)
    {
        m_contentUsageInfo = usageInfo;
        m_favoritesTotal = favoritesTotal;
    }

    public Long getHitsTotal()
    {
        return m_contentUsageInfo.getHitsTotal();
    }

    public Long getHitsLastOneMonthTotal()
    {
        return m_contentUsageInfo.getHitsLastOneMonthTotal();
    }

    public Long getHitsLastThreeMonthsTotal()
    {
        return m_contentUsageInfo.getHitsLastThreeMonthsTotal();
    }

    public Long getHitsLastTwelveMonthsTotal()
    {
        return m_contentUsageInfo.getHitsLastTwelveMonthsTotal();
    }

    public Long getFavoritesTotal()
    {
        return m_favoritesTotal;
    }
}
