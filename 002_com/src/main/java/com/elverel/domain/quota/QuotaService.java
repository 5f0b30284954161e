package com.elverel.domain.quota;

import com.elverel.domain.quota.interfaces.IGetSiteStorage;
import com.elverel.domain.quota.interfaces.IQuotaService;
import com.elverel.domain.quota.interfaces.QuotaAvailability;
import com.elverel.domain.quota.interfaces.QuotaDefinition;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of IQuotaService.<br>
 *
 * This is a layer above QuotaManager. Uses IGetSiteStorage for the site storage check.
 *
 */
@Service
public class QuotaService implements IQuotaService {

  private static final Logger  LOGGER = LoggerFactory.getLogger(QuotaService.class);

  private final QuotaManager   m_quotaManager;

  private final IGetSiteStorage m_getSiteStorage;

  /*
    ================================================================================================================
                                    CONSTRUCTOR
    ================================================================================================================
   */
  @Autowired
  public QuotaService(final QuotaManager quotaManager, final IGetSiteStorage getSiteStorage) {
    m_quotaManager = quotaManager;
    m_getSiteStorage = getSiteStorage;
  }

  /**
   * Check whether a quota item has available quota for the given storage quota in the given site.
   *
   * @param siteLuid site's id
   * @param quotaDefinition the quota definition containing the namespace and the name of the quota to check if quota availability for an item is available
   * @param quotaItemLuid item's luid
   * @param sizeNeededInBytes the storage requested
   * @param isSiteQuotaCheckRequired used for toggling the site quota check
   * @param siteStorageAlreadyIncludesSizeNeeded in some cases we already factor in sizeNeededInBytes when updating the site, therefore the check should be different
   * @return QuotaAvailability object which contains whether the request will put the site and/or file-being-uploaded/saved over the respective quotas
   */
  @Override
  public QuotaAvailability isStorageQuotaAvailable(final String siteLuid,
          final QuotaDefinition quotaDefinition, final String quotaItemLuid,
          final long sizeNeededInBytes, final boolean isSiteQuotaCheckRequired,
          final boolean siteStorageAlreadyIncludesSizeNeeded) {

      // UUID.fromString throws IllegalArgumentException on a malformed string and
      // NullPointerException on null. The item luid is parsed even when no item check runs, so a
      // bad one fails the whole call.
      final UUID siteUuid = UUID.fromString(siteLuid);
      final UUID quotaItemUuid = UUID.fromString(quotaItemLuid);

      Long quotaOverageInBytesForSite = null;
      Boolean isStorageQuotaAvailableForSite = null;
      if (isSiteQuotaCheckRequired) {
          // The site and item checks receive the same sizeNeededInBytes. Only the site check takes
          // siteStorageAlreadyIncludesSizeNeeded into account.
          quotaOverageInBytesForSite = getStorageQuotaOverageInBytesForSite(siteLuid,
                  sizeNeededInBytes, siteStorageAlreadyIncludesSizeNeeded);
          // Stays null when the site check is skipped, so QuotaAvailability can tell "not checked"
          // apart from "available".
          isStorageQuotaAvailableForSite = quotaOverageInBytesForSite != null ? Boolean.FALSE : Boolean.TRUE;
      }

      Long quotaOverageInBytesForQuotaItem = null;
      Boolean isStorageQuotaAvailableForQuotaItem = null;
      // Without a quota definition the item check is skipped, and both item values stay null.
      if (quotaDefinition != null) {
          quotaOverageInBytesForQuotaItem = m_quotaManager.getQuotaOverageInBytesForQuotaItem(siteUuid,
                  quotaDefinition.getNamespace(), quotaDefinition.getQuotaName(),
                  quotaItemUuid, sizeNeededInBytes);

          // Does the quota item have enough quota storage available for sizeNeededInBytes?
          isStorageQuotaAvailableForQuotaItem = quotaOverageInBytesForQuotaItem == null;
      }

      // If site quota overage and/or file quota overage is present, then the quota check was not successful overall
      final boolean isQuotaAvailableOverall = !Objects.equals(isStorageQuotaAvailableForQuotaItem, Boolean.FALSE) &&
              !Objects.equals(isStorageQuotaAvailableForSite, Boolean.FALSE);

      // A null availability flag means that check was not run. The overall result fails only on an
      // explicit FALSE, so when neither check runs it is true.
      return new QuotaAvailability(isQuotaAvailableOverall, isStorageQuotaAvailableForSite, quotaOverageInBytesForSite,
              isStorageQuotaAvailableForQuotaItem, quotaOverageInBytesForQuotaItem);
  }

  /**
   * Set the Storage Quota Usage value for a given site and quota definition, at (approximately, regarding clock skew) the given timestamp.
   * If the given update is outdated, it won't be applied.
   *
   * It considers that the current storage quota usage has to be replaced by the given value.
   *
   * @param siteLuid site luid
   * @param quotaDefinition the quota definition containing the namespace and the name of the quota for which we want to update the usage value
   * @param quotaItemLuid item LUID
   * @param sizeUsedInBytes storage to be recorded in bytes
   * @param timestamp timestamp of when the sizeUsedInBytes was originally recorded
   */
  @Override
  public void setStorageQuotaUsage(final String siteLuid, final QuotaDefinition quotaDefinition,
          final String quotaItemLuid, final long sizeUsedInBytes, final long timestamp) {
      // The timestamp is forwarded unchanged. QuotaManager stores the value only if the timestamp
      // passes its comparison with the recorded one.
      final UUID siteUuid = UUID.fromString(siteLuid);
      final UUID quotaItemUuid = UUID.fromString(quotaItemLuid);

      m_quotaManager.setQuotaUsage(siteUuid, quotaDefinition.getNamespace(), quotaDefinition.getQuotaName(),
              quotaItemUuid, sizeUsedInBytes, timestamp);
  }

  /**
   * This bulk deletes quota usage entries for a list of items, and for one site.
   *
   * @param siteLuid site luid
   * @param quotaDefinition the quota definition containing the namespace and the name of the quota for which we want to delete usage values
   * @param quotaItemLuids the LUIDs of the items to delete quota usage rows for
   */
  @Override
  public void deleteStorageQuotaUsages(final String siteLuid, final QuotaDefinition quotaDefinition,
          final List<String> quotaItemLuids) {
      final UUID siteUuid = UUID.fromString(siteLuid);
      // All luids are converted before the delete call, so a single malformed luid throws and
      // nothing is deleted.
      final List<UUID> quotaItemUuids = quotaItemLuids.stream().map(UUID::fromString).collect(Collectors.toList());
      m_quotaManager.deleteQuotaUsages(siteUuid, quotaDefinition.getNamespace(), quotaDefinition.getQuotaName(), quotaItemUuids);
  }


  /**
   * This deletes the quota limit row for the given site and quota definition.
   * If there is no quota definition for the namespace and quota name, it does nothing except for a warning log.
   * This is used for all quota service quota types.
   *
   * @param siteLuid site luid
   * @param quotaDefinition the quota definition containing the namespace and the name of the quota for which we want to delete the limit
   */
  @Override
  public void deleteStorageQuotaLimit(final String siteLuid, final QuotaDefinition quotaDefinition) {
      final UUID siteUuid = UUID.fromString(siteLuid);
      m_quotaManager.deleteQuotaLimit(siteUuid, quotaDefinition.getNamespace(), quotaDefinition.getQuotaName());
  }


  /**
   * Set the quota limit for a given site.
   *
   * @param siteLuid site luid
   * @param quotaDefinition the quota definition containing the namespace and the name of the quota for which we want set the limit
   * @param sizeLimitInBytes storage limit to be set
   * @param timestamp timestamp of when the sizeLimitInBytes was originally recorded
   */
  @Override
  public void setStorageQuotaLimit(final String siteLuid, final QuotaDefinition quotaDefinition,
          final long sizeLimitInBytes, final long timestamp) {
        final UUID siteUuid = UUID.fromString(siteLuid);
        m_quotaManager
                .setQuotaLimit(siteUuid, quotaDefinition.getNamespace(), quotaDefinition.getQuotaName(),
                        sizeLimitInBytes, timestamp);
  }


  /**
   * This deletes all of the quota rows for the selected site.
   * This is used for all quota service quota types.
   * @param siteLuid site luid
   */
  @Override
  public void deleteAllQuotaInfoForSite(final String siteLuid) {
      final UUID siteUuid = UUID.fromString(siteLuid);
      m_quotaManager.deleteAllQuotaInfoForSite(siteUuid);
  }




  /*
    ================================================================================================================
                                    UTILITIES
    ================================================================================================================
   */

  /**
   * Checks the remaining quota for site and returns the size of requested storage (sizeNeededInBytes) that exceeds the site's remaining quota.
   * Returns null if there is no remaining storage value for the site.
   * Returns the amount the site is currently above the quota if the remaining storage is negative.
   * Returns null if the site storage already includes sizeNeededInBytes or all of requested storage fits into site quota.
   * Otherwise returns the portion of requested storage (i.e, sizeNeededInBytes minus the remaining quota of site) that exceeds the remaining site quota.
   *
   * @param siteLuid - LUID of the site for which to check quota availability
   * @param sizeNeededInBytes - size in bytes of the new or updated item if site storage DID NOT INCLUDE the new or updated item yet,
   * otherwise the delta between the current size and the expected new size (e.g. existing item 10 bytes, expected new size 35 bytes, then delta is 25 bytes)
   * @param siteStorageAlreadyIncludesSizeNeeded if the site storage already includes sizeNeededInBytes, only an already negative
   * remaining storage counts as an overage
   *
   * @return the site overage in bytes, or null if there is none
   */
  private Long getStorageQuotaOverageInBytesForSite(final String siteLuid, final long sizeNeededInBytes,
          final boolean siteStorageAlreadyIncludesSizeNeeded) {
      // Worked examples: remaining -50 gives 50 whatever is needed. Remaining 100 gives null when
      // 30 is needed and 30 when 130 is needed. Remaining 0 gives null when
      // siteStorageAlreadyIncludesSizeNeeded is true.
      final Long remainingStorageInBytes = m_getSiteStorage.getRemainingStorageInBytes(siteLuid);

      // With no remaining value from IGetSiteStorage, the site check cannot report an overage.
      if (remainingStorageInBytes == null) {
          return null;
      }

      // This check comes before siteStorageAlreadyIncludesSizeNeeded so that a site already over
      // its quota reports that overage even when the request was counted in advance. The result is
      // the amount over quota, not sizeNeededInBytes.
      if (remainingStorageInBytes < 0) {
          return -remainingStorageInBytes;
      }

      // The needed size is already inside the remaining figure, and that figure is not negative
      // here, so the request fits.
      if (siteStorageAlreadyIncludesSizeNeeded) {
          return null;
      }

      // An exact fit counts as available: remaining 30 with 30 needed gives null.
      if (remainingStorageInBytes >= sizeNeededInBytes) {
          return null;
      } else {
          return sizeNeededInBytes - remainingStorageInBytes;
      }
  }

}
