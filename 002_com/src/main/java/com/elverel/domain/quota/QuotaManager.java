package com.elverel.domain.quota;

import com.elverel.domain.quota.dao.QuotaDefinitionDaoJpa;
import com.elverel.domain.quota.dao.QuotaLimitDaoJpa;
import com.elverel.domain.quota.dao.QuotaUsageDaoJpa;
import com.elverel.domain.quota.entity.QuotaDefinitionEntity;
import com.elverel.domain.quota.entity.QuotaLimitEntity;
import com.elverel.domain.quota.entity.QuotaUsageEntity;
import com.elverel.domain.quota.utils.QuotaCheckUtil;
import com.elverel.domain.quota.utils.ValidationUtil;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * QuotaManager provides quota decision services to Repo for minimal communication between Repo and quota.
 */
@Component("QuotaServiceQuotaManager")
public class QuotaManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(QuotaManager.class);

    private final QuotaDefinitionDaoJpa m_quotaDefinitionDaoJpa;
    private final QuotaLimitDaoJpa m_quotaLimitDaoJpa;
    private final QuotaUsageDaoJpa m_quotaUsageDaoJpa;

    /*
    ================================================================================================================
                                    INITIALIZATION
    ================================================================================================================
     */
    @Autowired
    public QuotaManager(QuotaDefinitionDaoJpa quotaDefinitionDaoJpa, QuotaLimitDaoJpa quotaLimitDaoJpa,
            QuotaUsageDaoJpa quotaUsageDaoJpa)
    {
        m_quotaDefinitionDaoJpa = quotaDefinitionDaoJpa;
        m_quotaLimitDaoJpa = quotaLimitDaoJpa;
        m_quotaUsageDaoJpa = quotaUsageDaoJpa;
    }

    /**
     * Check for the overage in the given quota item
     * @param siteUuid site luid
     * @param namespace quota namespace/category where the quota name recides: i.e. "Workbooks", "S3"
     * @param quotaName quota name
     * @param itemUuid the item to check quota availability
     * @param quotaValueNeeded number of bytes needed for the item to live happily within quota limits, i.e. the delta between the old size and the new one if replacing an existing element. This
     * means we should only compare quotaValueNeeded with the the site usage if this is not replacing an existing element
     * @return null if the available quota for this user if higher than the quotaValueNeeded, otherwise the overage. All values in bytes.
     */
    public Long getQuotaOverageInBytesForQuotaItem(final UUID siteUuid, final String namespace, final String quotaName,
            final UUID itemUuid, final long quotaValueNeeded)
    {
        // Unlike the set methods, quotaValueNeeded is not passed through validateQuotaValue here,
        // so a zero or negative delta reaches the overage calculation unchanged.
        validateParams(siteUuid, namespace, quotaName);
        ValidationUtil.validateUUID(itemUuid);

        LOGGER.debug("Checking quota availability for: {}, {}, {}, {}, {}", namespace, quotaName, siteUuid, itemUuid,
                quotaValueNeeded);

        final QuotaDefinitionEntity quotaDefinitionEntity = m_quotaDefinitionDaoJpa
                .findQuotaDefinitionByNamespaceAndQuotaName(namespace, quotaName);

        // An unknown namespace and quota name is not enforced. Null means no overage, so the
        // caller treats the item as within quota. This lookup never creates a definition.
        if (quotaDefinitionEntity == null)
        {
            LOGGER.warn("No such quota found: {}, {}. Skipping quota check.", namespace, quotaName);
            return null;
        }

        final Integer quotaId = quotaDefinitionEntity.getId();
        final QuotaLimitEntity quotaLimitEntity = m_quotaLimitDaoJpa.findQuotaLimitForSite(siteUuid, quotaId);

        // This also returns null (no overage) when the util says the limit should not be enforced,
        // so such a limit never blocks the item.
        if (QuotaCheckUtil.shouldSkipQuotaCheck(quotaLimitEntity))
        {
            LOGGER.warn("Quota limits not enforced: {}, {}, {}, {}. Skipping quota check.", namespace, quotaName,
                    siteUuid, itemUuid);
            return null;
        }

        /*
            Once an item is created, its quota usage is recorded, so the quota usage row should exist.
            If the quota usage row does not exist, that is when we're creating a new item.
         */

        final QuotaUsageEntity quotaUsageEntity = m_quotaUsageDaoJpa.findQuotaUsageByItemLuid(siteUuid, quotaId, itemUuid);

        final long quotaUsageValue;

        // No usage row means the item has not been recorded yet, so it counts as using nothing.
        // For example, a new item needing 40 bytes is weighed against the limit with a current
        // usage of 0.
        if (quotaUsageEntity == null)
        {
            // Usage item not found, which means it's a creation request. The user/site has certainly not used more than the total quota.
            LOGGER.warn("Quota usage not found: {}, {}, {}, {}. " +
                    "Perhaps the container has just been created. Assume quota is fully available.", namespace,
                    quotaName,
                    siteUuid, itemUuid);
            quotaUsageValue = 0;
        }
        else
        {
            quotaUsageValue = quotaUsageEntity.getUsageValue();
        }

        // Per the method contract, null means the item fits, and a non-null value is the overage
        // in bytes.
        return QuotaCheckUtil.getQuotaOverageInBytes(quotaLimitEntity.getLimitValue(), quotaUsageValue, quotaValueNeeded);
    }


    /**
     * Update the Quota Usage value for a given site and an item, at (approximately, regarding clock skew) the given valueRecordedTimestamp.
     * If the given update is outdated, it won't be applied.
     * It considers that the current quota usage has to be replaced by the given value.
     * @param siteUuid site luid
     * @param namespace quota namespace/category where the quota name recides
     * @param quotaName quota name
     * @param itemUuid item uuid
     * @param quotaUsageValue quota usage value that replaces the current one
     * @param valueRecordedTimestamp The timestamp of the value when it was recorded
     */
    public void setQuotaUsage(final UUID siteUuid, final String namespace, final String quotaName, final UUID itemUuid,
            final long quotaUsageValue, final long valueRecordedTimestamp)
    {
        validateParams(siteUuid, namespace, quotaName, quotaUsageValue);
        ValidationUtil.validateUUID(itemUuid);

        // Unlike the check and delete paths, a usage report creates the definition when the
        // namespace and quota name are unknown. Later checks for that quota then find a definition
        // instead of being skipped.
        final QuotaDefinitionEntity quotaDefinitionEntity = m_quotaDefinitionDaoJpa
                .findOrCreateQuotaDefinitionByNamespaceAndQuotaName(namespace, quotaName);

        // A usage row is created if absent, so the timestamp comparison below has an entity to
        // work with even on the first report for an item.
        final QuotaUsageEntity quotaUsageEntity = m_quotaUsageDaoJpa.findOrCreateQuotaUsageByItemLuid(siteUuid,
                quotaDefinitionEntity.getId(), itemUuid);

        // Timestamps guard against usage reports arriving out of order. When the util declines the
        // update, the stored value and its timestamp are left as they are, and only a warning is
        // logged.
        if (QuotaCheckUtil.shouldQuotaUsageValueBeUpdated(quotaUsageEntity, valueRecordedTimestamp))
        {
            m_quotaUsageDaoJpa
                    .setUsageValueByQuotaUsageId(siteUuid, quotaUsageEntity.getId(), quotaUsageValue, valueRecordedTimestamp);

            LOGGER.debug("Updated to reported usage value: {} with timestamp: {}. Existing value: {} with existing timestamp: {}",
                    quotaUsageValue, valueRecordedTimestamp, quotaUsageEntity.getUsageValue(),
                    quotaUsageEntity.getLastUpdated());
        }
        else
        {
            LOGGER.warn(
                    "Skipping an older usage value that has been reported: {} with timestamp: {}. Existing value: {} with existing timestamp: {}",
                    quotaUsageValue, valueRecordedTimestamp, quotaUsageEntity.getUsageValue(),
                    quotaUsageEntity.getLastUpdated());
        }
    }


    /**
     * this bulk deletes a site's quota usages for a list of luids
     * @param siteUuid site luid
     * @param namespace quota namespace/category where the quota name recides: i.e. "Workbooks", "S3"
     * @param quotaName quota name
     * @param itemUuids a list of item uuids to delete quota usages for
     */
    public void deleteQuotaUsages(final UUID siteUuid, final String namespace, final String quotaName, final List<UUID> itemUuids)
    {
        ValidationUtil.validateNamespace(namespace);
        ValidationUtil.validateQuotaName(quotaName);
        ValidationUtil.validateUUID(siteUuid);

        // The definition is looked up without being created, so deleting usages for an unknown
        // quota only logs a warning.
        final QuotaDefinitionEntity quotaDefinitionEntity = m_quotaDefinitionDaoJpa
                .findQuotaDefinitionByNamespaceAndQuotaName(namespace, quotaName);

        if (quotaDefinitionEntity == null)
        {
            LOGGER.warn("No QuotaDefinition found for namespace: {} and quotaName: {}", namespace, quotaName);
            return;
        }

        // itemUuids is passed to the DAO exactly as given; this method does not check it for null
        // or empty.
        m_quotaUsageDaoJpa.deleteQuotaUsagesByItemLuids(siteUuid, quotaDefinitionEntity.getId(), itemUuids);
        LOGGER.info("Deleted quota usage for items: {} and site: {}", itemUuids, siteUuid);
    }

    /**
     * Set the quota limit for a given site & quota name. At the time the informed limit value was reported.
     * @param siteUuid site luid
     * @param namespace quota namespace/category where the quota name recides: i.e. "Workbooks", "S3"
     * @param quotaName quota name
     * @param quotaLimitValue value to be set
     * @param valueRecordedTimestamp Timestamp when the given quota limit was calculated
     */
    public void setQuotaLimit(final UUID siteUuid, final String namespace, final String quotaName,
            final long quotaLimitValue, final long valueRecordedTimestamp)
    {
        validateParams(siteUuid, namespace, quotaName, quotaLimitValue);

        final QuotaDefinitionEntity quotaDefinitionEntity = m_quotaDefinitionDaoJpa
                .findOrCreateQuotaDefinitionByNamespaceAndQuotaName(namespace, quotaName);

        // Checked before findOrCreateQuotaLimitForSite so the flag records whether a limit row
        // existed before this call. Once that call has run, this lookup could no longer tell a new
        // row from an old one. The flag goes to shouldQuotaLimitValueBeUpdated along with the
        // timestamp.
        final boolean isNewQuotaLimit = m_quotaLimitDaoJpa
                .findQuotaLimitForSite(siteUuid, quotaDefinitionEntity.getId()) == null;

        final QuotaLimitEntity quotaLimitEntity = m_quotaLimitDaoJpa
                .findOrCreateQuotaLimitForSite(siteUuid, quotaDefinitionEntity.getId());

        if (QuotaCheckUtil.shouldQuotaLimitValueBeUpdated(quotaLimitEntity, valueRecordedTimestamp, isNewQuotaLimit))
        {
            m_quotaLimitDaoJpa
                    .setLimitValueByQuotaLimitId(siteUuid, quotaLimitEntity.getId(), quotaLimitValue, valueRecordedTimestamp);

            LOGGER.debug("Updated to reported limit value: {} with timestamp: {}. Existing value: {} with existing timestamp: {}",
                    quotaLimitValue, valueRecordedTimestamp, quotaLimitEntity.getLimitValue(), quotaLimitEntity.getLastUpdated());
        }
        else
        {
            LOGGER.warn(
                    "Skipping an older limit value that has been reported: {} with timestamp: {}. Existing value: {} with existing timestamp: {}",
                    quotaLimitValue, valueRecordedTimestamp, quotaLimitEntity.getLimitValue(), quotaLimitEntity.getLastUpdated());
        }
    }


    /**
     * This deletes the quota limit row for the given site & quota name.
     * If there is no quota definition for the namespace and quota name, it does nothing except for a warning log.
     * @param siteUuid site luid
     * @param namespace quota namespace/category where the quota name recides: i.e. "Workbooks", "S3"
     * @param quotaName quota name
     */
    public void deleteQuotaLimit(final UUID siteUuid, final String namespace, final String quotaName)
    {
        ValidationUtil.validateNamespace(namespace);
        ValidationUtil.validateQuotaName(quotaName);
        ValidationUtil.validateUUID(siteUuid);

        final QuotaDefinitionEntity quotaDefinitionEntity = m_quotaDefinitionDaoJpa
                .findQuotaDefinitionByNamespaceAndQuotaName(namespace, quotaName);

        if (quotaDefinitionEntity == null)
        {
            LOGGER.warn("No QuotaDefinition found for namespace: {} and quotaName: {}", namespace, quotaName);
            return;
        }

        // Only this site's limit row for this quota is removed. Usage rows and the definition stay
        // in place.
        m_quotaLimitDaoJpa.deleteQuotaLimitBySiteLuid(siteUuid, quotaDefinitionEntity.getId());
    }

    /**
     * This deletes all of the quota usage and limit rows for the selected site.
     * This is used for all quota service quota types.
     * @param siteUuid uuid of the site to be deleted
     */
    public void deleteAllQuotaInfoForSite(final UUID siteUuid)
    {
        ValidationUtil.validateUUID(siteUuid);

        // Removes every usage and limit row for the site across all namespaces. Definitions are
        // keyed by namespace and name rather than by site, so they are left untouched.
        final long deleteEntriesForUsage = m_quotaUsageDaoJpa.deleteAllQuotaUsageBySiteLuid(siteUuid);
        final long deletedEntriesForLimits = m_quotaLimitDaoJpa.deleteAllQuotaLimitBySiteLuid(siteUuid);

        LOGGER.info("Deleted quota info for site: {}, usage entries: {}, limit entries: {}",
                siteUuid, deleteEntriesForUsage, deletedEntriesForLimits);
    }


    /**
     * Used by the set methods, so the value being stored is validated together with the
     * identifiers before any definition is found or created.
     */
    private void validateParams(final UUID siteUuid, final String namespace, final String quotaName,
            final long quotaValue)
    {
        ValidationUtil.validateNamespace(namespace);
        ValidationUtil.validateQuotaName(quotaName);
        ValidationUtil.validateUUID(siteUuid);
        ValidationUtil.validateQuotaValue(quotaValue);
    }


    /**
     * Used by the overage check, where the needed value is not validated.
     */
    private void validateParams(final UUID siteUuid, final String namespace, final String quotaName)
    {
        ValidationUtil.validateNamespace(namespace);
        ValidationUtil.validateQuotaName(quotaName);
        ValidationUtil.validateUUID(siteUuid);
    }
}
