/*
 * Holds a site's user quota and its three tier capacities, and derives the quota as the sum of the
 * tiers. The three-capacity constructor and each tier setter recompute the quota at once. The
 * SiteParams constructor copies the values as given and recomputes only when the site quota
 * feature flag is passed as true. When that feature is enabled, the tier getters report a capacity
 * of -1 as null.
 */
package com.elverel.domain.site.util;

import com.google.common.primitives.Ints;
import com.elverel.domain.site.SiteParams;

import java.util.Optional;

public class SiteCapacities {
  private Integer m_userQuota;
  private Integer m_tierCreatorCapacity;
  private Integer m_tierExplorerCapacity;
  private Integer m_tierViewerCapacity;
  private boolean m_isSiteQuotaFeatureEnabled;
  /**
   * This is the fallback quota used when any tier, or their sum, is negative. Only the SiteParams
   * constructors set it, so in other cases the fallback is null.
   */
  private Integer m_userQuotaFromSiteParams;

  public static int UNLIMITED_TIER_CAPACITY = 99999999;

  public SiteCapacities(Integer creatorCapacity, Integer explorerCapacity, Integer viewerCapacity) {

    // Each setter recomputes the quota, so after the last call the quota is the sum of all three.
    // The fallback is still null here, so a negative tier leaves the quota null.
    setTierCreatorCapacity(creatorCapacity);
    setTierExplorerCapacity(explorerCapacity);
    setTierViewerCapacity(viewerCapacity);
  }

  public SiteCapacities(Integer userQuota, boolean isSiteQuotaFeatureEnabled) {
    m_userQuota = userQuota;
    m_tierViewerCapacity = null;
    m_tierExplorerCapacity = null;
    m_tierCreatorCapacity = null;
    m_isSiteQuotaFeatureEnabled = isSiteQuotaFeatureEnabled;
  }

  public SiteCapacities(SiteParams siteParams) {
    m_userQuota = siteParams.getUserQuota();
    m_tierCreatorCapacity = siteParams.getTierAuthorCapacity();
    m_tierExplorerCapacity = siteParams.getTierInteractorCapacity();
    m_tierViewerCapacity = siteParams.getTierBasicUserCapacity();
    m_userQuotaFromSiteParams = siteParams.getUserQuota();
  }

  public SiteCapacities(SiteParams siteParams, boolean isSiteQuotaFeatureEnabled) {
    this(siteParams);
    m_isSiteQuotaFeatureEnabled = isSiteQuotaFeatureEnabled;

    // Only perform updates if site quota feature is enabled
    if (m_isSiteQuotaFeatureEnabled) {
      updateUserQuotaUsingTierCapacities();
    }
  }

  /**
   * Return -1 as null if isSiteQuotaFeatureEnabled and capacity is -1.
   * @return Integer
   */
  private Integer getCapacityAccountingForUserReset(Integer capacity){
    // With the feature enabled, a stored -1 reads as null; with it disabled, -1 is returned
    // unchanged.
    return capacity != null &&
            !(capacity == -1 && m_isSiteQuotaFeatureEnabled) ? capacity: null;
  }

  public Integer getUserQuota() {
    return m_userQuota;
  }

  public void setUserQuota(Integer userQuota) {
    m_userQuota = userQuota;
  }

  public Integer getTierCreatorCapacity() {
    return getCapacityAccountingForUserReset(m_tierCreatorCapacity);
  }

  public void setTierCreatorCapacity(Integer tierCreatorCapacity) {
    m_tierCreatorCapacity = tierCreatorCapacity;
    updateUserQuotaUsingTierCapacities();
  }

  public Integer getTierExplorerCapacity() {
    return getCapacityAccountingForUserReset(m_tierExplorerCapacity);
  }

  public void setTierExplorerCapacity(Integer tierExplorerCapacity) {
    m_tierExplorerCapacity = tierExplorerCapacity;
    updateUserQuotaUsingTierCapacities();
  }

  public Integer getTierViewerCapacity() {
    return getCapacityAccountingForUserReset(m_tierViewerCapacity);
  }

  public void setTierViewerCapacity(Integer tierViewerCapacity) {
    m_tierViewerCapacity = tierViewerCapacity;
    updateUserQuotaUsingTierCapacities();
  }

  /**
   * <ul>
   *   <li>User quota = null if (sum of tier capacities == 0)
   *   <li>User quota = m_userQuotaFromSiteParams if (sum of tier capacities < 0
   *   || if any single tier capacity < 0)
   *   <li>User quota = sum of tier capacities otherwise
   * </ul>
   */
  private void updateUserQuotaUsingTierCapacities() {

    // Summing as a long and saturating keeps the result from overflowing: 2000000000 plus
    // 2000000000 gives Integer.MAX_VALUE. Null tiers count as 0, so 5, null and 10 give 15. The
    // values -1, 10 and 0 sum to 9, but the quota still falls back because one tier is negative.
    m_userQuota = Ints.saturatedCast(
            (long)Optional.ofNullable(m_tierCreatorCapacity).orElse(0) +
                    Optional.ofNullable(m_tierExplorerCapacity).orElse(0) +
                    Optional.ofNullable(m_tierViewerCapacity).orElse(0));

    if(m_userQuota == 0)
    {
      m_userQuota = null;
    }
    else if (m_userQuota < 0 ||
            (m_tierCreatorCapacity != null && m_tierCreatorCapacity < 0) ||
            (m_tierExplorerCapacity != null && m_tierExplorerCapacity < 0) ||
            (m_tierViewerCapacity != null && m_tierViewerCapacity < 0))
    {
      m_userQuota = m_userQuotaFromSiteParams;
    }
  }
}
