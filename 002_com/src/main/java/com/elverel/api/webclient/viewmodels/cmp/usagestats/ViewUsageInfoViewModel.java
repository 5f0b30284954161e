/*
 * Combines a view's hit counts with a favorites total for the web client. Each hit getter
 * delegates to the wrapped usage info when called, covering all time and the last one, three and
 * twelve months. The favorites total is kept as passed in, possibly null.
 */
package com.elverel.api.webclient.viewmodels.cmp.usagestats;

import com.elverel.domain.content.usagestats.ContentUsageInfo;

public class ViewUsageInfoViewModel 
{
    private final ContentUsageInfo m_contentUsageInfo;
    private final Long m_favoritesTotal;

    public ViewUsageInfoViewModel(ContentUsageInfo contentUsageInfo, Long favoritesTotal)
    {
        m_contentUsageInfo = contentUsageInfo;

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
