/*
 * Bridges container operations to the quota service for storage quotas. Each method first resolves
 * the quota definition for the container type, then forwards the site, the container identifier as
 * a string and a size to the service. The verification step turns the service's availability
 * answer into typed exceptions that carry an error code, a client error source, a
 * resource-exhausted status and the overage. Reporting and deletion only forward data and inspect
 * no result.
 */
package com.elverel.domain.containerservice.quota;

import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException;
import com.elverel.domain.containerservice.exception.quota.ErrorCode;
import com.elverel.domain.containerservice.exception.quota.SiteStorageQuotaLimitExceededException;
import com.elverel.domain.quota.interfaces.IQuotaService;
import com.elverel.domain.quota.interfaces.QuotaAvailability;
import com.elverel.domain.quota.interfaces.QuotaDefinition;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class QuotaManager {
    private final IQuotaService m_quotaService;

    @Autowired
    public QuotaManager(IQuotaService quotaService) {
        m_quotaService = quotaService;
    }

    /**
     * Throws when adding the needed size would exceed a quota; it returns normally when both
     * limits have room.
     */
    public void verifyStorageQuota(String siteLuid,
                                   ContainerType containerType,
                                   UUID containerLuid,
                                   long sizeNeededInBytes,
                                   boolean isSiteQuotaCheckRequired,
                                   boolean siteStorageAlreadyIncludesSizeNeeded)
            throws SiteStorageQuotaLimitExceededException, ContainerStorageQuotaLimitExceededException {
        // For a container type other than personal space this definition is null, and the quota
        // service receives it as null.
        QuotaDefinition quotaDefinition = QuotaDefinitionUtil.getStorageQuotaDefinition(containerType);
        // The two flags are passed through untouched, so whether the site limit is checked, and
        // whether the site total already counts the new bytes, is decided by the quota service.
        QuotaAvailability quotaAvailability = m_quotaService.isStorageQuotaAvailable(siteLuid,
                                                                                     quotaDefinition,
                                                                                     containerLuid.toString(),
                                                                                     sizeNeededInBytes,
                                                                                     isSiteQuotaCheckRequired,
                                                                                     siteStorageAlreadyIncludesSizeNeeded);

        // The site limit is checked first, so when both limits are exceeded only the site
        // exception is thrown. Comparing against Boolean.FALSE treats a null answer as not
        // exceeded, so no exception follows from it.
        if (Objects.equals(quotaAvailability.isQuotaAvailableForSite(), Boolean.FALSE)) {
            throw new SiteStorageQuotaLimitExceededException(new ServerStatusInfo(new TableauErrorCode(ErrorCode.SITE_STORAGE_QUOTA_LIMIT_EXCEEDED.getValue()),
                                                                                  TableauErrorSource.Client,
                                                                                  TableauStatusCode.RESOURCE_EXHAUSTED),
                                                             quotaAvailability.getQuotaOverageForSite() != null
                                                                     ? quotaAvailability.getQuotaOverageForSite()
                                                                     : 0);
        } else if (Objects.equals(quotaAvailability.isQuotaAvailableForQuotaItem(), Boolean.FALSE)) {
            throw new ContainerStorageQuotaLimitExceededException(new ServerStatusInfo(new TableauErrorCode(ErrorCode.CONTAINER_STORAGE_QUOTA_LIMIT_EXCEEDED.getValue()),
                                                                                       TableauErrorSource.Client,
                                                                                       TableauStatusCode.RESOURCE_EXHAUSTED),
                                                                  quotaAvailability.getQuotaOverageForQuotaItem() != null
                                                                          ? quotaAvailability.getQuotaOverageForQuotaItem()
                                                                          : 0);
        }
    }

    /**
     * Records the container's current size and the time it was measured, overwriting the service's
     * usage figure for that container rather than adding to it.
     */
    public void reportStorageUsage(String siteLuid, IContainer container, long containerSizeInBytes, long timestamp) {
        QuotaDefinition quotaDefinition = QuotaDefinitionUtil.getStorageQuotaDefinition(container.getContainerType());
        m_quotaService.setStorageQuotaUsage(siteLuid,
                                            quotaDefinition,
                                            container.getLuid().toString(),
                                            containerSizeInBytes,
                                            timestamp);
    }

    /**
     * Removes stored usage for several containers of one type at once, so they no longer count
     * toward the storage quota.
     */
    public void deleteStorageQuotaUsagesForContainers(String siteLuid, ContainerType containerType, List<String> containerLuids) {
        QuotaDefinition quotaDefinition = QuotaDefinitionUtil.getStorageQuotaDefinition(containerType);
        m_quotaService.deleteStorageQuotaUsages(siteLuid, quotaDefinition, containerLuids);
    }
}
