package com.elverel.domain.quota.interfaces;

import java.util.List;

/**
 * Every storage quota call is scoped by a site and a QuotaDefinition; per-item calls narrow this
 * further by item id.
 */
public interface IQuotaService {

    /**
     * Determines if quota permits the requested utilization of storage quota.
     *
     * @return the quota availability for this increase in usage
     */
    QuotaAvailability isStorageQuotaAvailable(String site, QuotaDefinition quotaDefinition, String itemId, long usage, boolean checkPerSite, boolean checkPerItem);

    void setStorageQuotaUsage(String site, QuotaDefinition quotaDefinition, String itemId, long usage, long overage);

    void setStorageQuotaLimit(String site, QuotaDefinition quotaDefinition, long limit, long overage);

    void deleteStorageQuotaUsages(String site, QuotaDefinition quotaDefinition, List<String> itemIds);

    void deleteStorageQuotaLimit(String site, QuotaDefinition quotaDefinition);

    void deleteAllQuotaInfoForSite(String siteId);
}
