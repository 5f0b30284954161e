/*
 * A read-only copy of a Site. The constructor snapshots the source's values into the inherited
 * fields, and the overridden setters throw UnsupportedOperationException so the copy cannot be
 * changed through them. Because it extends Site, it can be passed wherever a Site is expected.
 */
package com.elverel.domain.site.util;

import com.elverel.domain.site.ISite;
import com.elverel.domain.site.entity.Site;

/**
 * An unmodifiable Site object (extending Site entity class)
 * for read-only purposes.
 */
public class UnmodifiableSite extends Site
{
  /**
   * Fields are assigned directly rather than through setters, because the overridden setters would
   * throw. Values are read once, so later calls to s's setters do not reach this copy. A field
   * added to Site must also be copied here, or it keeps whatever Site's own constructor gives it.
   */
  public UnmodifiableSite(Site s) {
    m_name = s.getName();
    m_urlNamespace = s.getUrlNamespace();
    m_status = s.getStatus();
    m_id = s.getId();
    m_storageQuota = s.getStorageQuota();
    m_metricsLevel = s.getMetricsLevel();
    m_cacheWarmupEnabled = s.getIsCacheWarmupEnabled();
    m_queryLimit = s.getQueryLimit();
    m_statusReason = s.getStatusReason();
    m_subscriptionsEnabled = s.getSubscriptionsEnabled();
    m_customSubscriptionEmail = s.getCustomReplyToEmail();
    m_customSubscriptionFooter = s.getCustomEmailFooter();
    m_luid = s.getLuidUUID();
    m_authoringDisabled = s.getAuthoringDisabled();
    m_contentAdminMode = s.getContentAdminMode();
    m_userQuota = s.getUserQuota();
    m_sheetImageEnabled = s.getSheetImageEnabled();
    m_refreshTokenSetting = s.getRefreshTokenSetting();
    m_extractEncryptionMode = s.getExtractEncryptionMode();
    m_materializedViewsMode = s.getMaterializedViewsMode();
    m_startPageUri = s.getStartPageUri();
    m_allowLiveQuerySync = s.getAllowLiveQuerySync();
    m_isMetricsContentTypeEnabled = s.isMetricsContentTypeEnabled();
    m_isWebZoneContentEnabled = s.isWebZoneContentEnabled();
    m_isCatalogingEnabled = s.isCatalogingEnabled();
    m_webEditingEnabled = s.getWebEditingEnabled();
    m_isFlowAutoSaveEnabled = s.isFlowAutoSaveEnabled();
  }

  /**
   * Every override from here to the end of the class throws instead of storing, so a caller
   * holding this copy gets an exception rather than a silent change.
   */
  @Override
  public void setMetricsLevel(Integer metricsLevel)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setIsCacheWarmupEnabled(boolean enabled)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setQueryLimit(Long queryLimit)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setName(String name)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setUrlNamespace(String urlNamespace)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setStatus(ISite.Status status)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setStatusReason(String reason)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setId(Integer id)
  {
    // Rejecting id changes keeps the snapshot tied to the site it was copied from.
    throw new UnsupportedOperationException();
  }

  @Override
  public void setStorageQuota(Long storageQuota)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setSubscriptionsEnabled(boolean enabled)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setCustomReplyToEmail(String customReplyToEmail)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setCustomEmailFooter(String customEmailFooter)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setLuid(String luid)
  {
    // setLuid is blocked, so the LUID read through getLuidUUID in the constructor stays fixed.
    throw new UnsupportedOperationException();
  }

  @Override
  public void setAuthoringDisabled(boolean disabled)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setContentAdminMode(Integer contentAdminMode)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setUserQuota(Integer userQuota)
  {
    // The quota stays at the value read from the source at construction.
    throw new UnsupportedOperationException();
  }

  @Override
  public void setSheetImageEnabled(boolean sheetImageEnabled)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setExtractEncryptionMode(Integer extractEncryptionMode)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setMetricsContentTypeEnabled(boolean enabled)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setWebZoneContentEnabled(boolean enabled)
  {
    throw new UnsupportedOperationException();
  }
}
