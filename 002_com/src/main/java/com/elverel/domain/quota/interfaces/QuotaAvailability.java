/*
 * Holds the immutable result of a storage quota check. There is one required overall verdict, plus
 * optional per-site and per-item verdicts, each paired with an overage amount. Those four values
 * are boxed, so callers must check them for null before unboxing.
 */
package com.elverel.domain.quota.interfaces;

import javax.annotation.Nullable;

public class QuotaAvailability
{
    private final boolean m_isQuotaAvailableOverall;
    private final Boolean m_isQuotaAvailableForSite;
    private final Long m_quotaOverageForSite;
    private final Boolean m_isQuotaAvailableForQuotaItem;
    private final Long m_quotaOverageForQuotaItem;

    /**
     * Stores each argument as given. No checks tie the overall flag to the site or item flags, so
     * the caller must keep them consistent.
     */
    public QuotaAvailability(
            boolean isQuotaAvailableOverall,
            @Nullable Boolean isQuotaAvailableForSite,
            @Nullable Long quotaOverageForSite,
            @Nullable Boolean isQuotaAvailableForQuotaItem,
            @Nullable Long quotaOverageForQuotaItem)
    {
        m_isQuotaAvailableOverall = isQuotaAvailableOverall;
        m_isQuotaAvailableForSite = isQuotaAvailableForSite;
        m_quotaOverageForSite = quotaOverageForSite;
        m_isQuotaAvailableForQuotaItem = isQuotaAvailableForQuotaItem;
        m_quotaOverageForQuotaItem = quotaOverageForQuotaItem;
    }

    public boolean isQuotaAvailableOverall()
    {
        return m_isQuotaAvailableOverall;
    }

    @Nullable
    public Boolean isQuotaAvailableForSite()
    {
        return m_isQuotaAvailableForSite;
    }

    @Nullable
    public Long getQuotaOverageForSite()
    {
        return m_quotaOverageForSite;
    }

    /**
     * This can return null because the constructor accepts null for this value.
     */
    public Boolean isQuotaAvailableForQuotaItem()
    {
        return m_isQuotaAvailableForQuotaItem;
    }

    @Nullable
    public Long getQuotaOverageForQuotaItem()
    {
        return m_quotaOverageForQuotaItem;
    }
}
