/*
 * Combines a data source's hit counts, read through from the wrapped usage info on each call, with
 * a favorites count supplied by the caller. The four hit getters match those of the content usage
 * view model.
 */
package com.elverel.api.webclient.viewmodels.cmp.usagestats;

import com.elverel.domain.content.usagestats.ContentUsageInfo;

public class DatasourceUsageInfoViewModel
{
    private final ContentUsageInfo m_contentUsageInfo;
    private final Long m_favoritesCount;

    public DatasourceUsageInfoViewModel(ContentUsageInfo contentUsageInfo, Long favoritesCount)
    {
        m_contentUsageInfo = contentUsageInfo;
        m_favoritesCount = favoritesCount;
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

    /**
     * Returns the count given to the constructor unchanged, which may be null.
     */
    public Long getFavoritesTotal()
    {
        return m_favoritesCount;
    }
}
