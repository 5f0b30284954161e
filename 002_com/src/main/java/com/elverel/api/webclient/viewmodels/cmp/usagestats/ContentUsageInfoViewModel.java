/*
 * Exposes content usage hit counts to the web client by delegating each getter to the wrapped
 * usage info, covering all time and the last one, three and twelve months. Nothing is cached, so
 * values are read at call time.
 */
package com.elverel.api.webclient.viewmodels.cmp.usagestats;

import com.elverel.domain.content.usagestats.ContentUsageInfo;

public class ContentUsageInfoViewModel
{
    private final ContentUsageInfo m_contentUsageInfo;

    public ContentUsageInfoViewModel(ContentUsageInfo contentUsageInfo)
    {
        m_contentUsageInfo = contentUsageInfo;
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
}
