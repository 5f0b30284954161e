/*
 * Combines a workbook's hit counts with favorites and subscriptions totals for the web client. The
 * four hit getters read through to the wrapped usage info on every call, covering all time and the
 * last one, three and twelve months. The two extra totals are stored once at construction.
 */
package com.elverel.api.webclient.viewmodels.cmp.usagestats;

import com.elverel.domain.content.usagestats.ContentUsageInfo;

public class WorkbookUsageInfoViewModel 
{
    private final ContentUsageInfo m_contentUsageInfo;
    private final Long m_favoritesTotal;
    private final Long m_subscriptionsTotal;

    public WorkbookUsageInfoViewModel(ContentUsageInfo contentUsageInfo, Long favoritesTotal, Long subscriptionsTotal)
    {
        m_contentUsageInfo = contentUsageInfo;

        m_favoritesTotal = favoritesTotal;
        m_subscriptionsTotal = subscriptionsTotal;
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

    /**
     * Returns the subscriptions total given to the constructor unchanged, which may be null.
     */
    public Long getSubscriptionsTotal()
    {
        return m_subscriptionsTotal;
    }
}
