/*
 * Wraps one unified data connection together with flags and nested view models supplied by the
 * caller, and exposes them through read-only getters. Most getters read through to the connection
 * on each call, turning integer ids into decimal strings and dates into ISO 8601 text with
 * TimeFormats. The others return values fixed at construction. The refresh time is the only state
 * set after construction, so getLastRefreshedAt yields text only after setLastRefreshedAt has
 * stored a date. Usage info is taken from the constructor when given, and otherwise built from the
 * connection when read.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.DatasourceUsageInfoViewModel;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Payload for Webclient Browse page RHS datasource info.
 */
public class DatasourceViewModel extends UnifiedDataConnectionViewModel {
  /**
   * Used only to build the download URL.
   */
  final String m_sitePrefix;
  final boolean m_hasAlert;
  // Time of data refresh. Null means no data refresh is available.
  Date m_refreshedAt;
  // Connectability Detail
  ConnectabilityDetailsViewModel m_connectabilityDetails;

  // certification details if included in response
  CertificationDetailsViewModel m_certificationDetails;
  // Data quality indicators
  List<DataQualityIndicatorViewModel> m_dataQualityIndicatorViewModels;
  //Whether this datasource has refreshable extracts.
  final boolean m_hasRefreshableExtracts;

  /**
   * Empty when the shorter constructor is used or null is passed, which makes getUsageInfo build
   * usage data from the connection instead.
   */
  final Optional<DatasourceUsageInfoViewModel> m_contentUsageInfo;

  /**
   * Passes null as the usage info, so every instance built here gets its usage data from the
   * connection.
   */
  public DatasourceViewModel(IUnifiedDataConnection dataConnection,
                             String sitePrefix,
                             boolean isConnectionTypeEditable,
                             boolean isConnectionOAuth,
                             boolean hasAlert,
                             ConnectabilityDetailsViewModel connectabilityDetails,
                             CertificationDetailsViewModel certificationDetails,
                             List<DataQualityIndicatorViewModel> dataQualityIndicatorViewModels,
                             boolean hasRefreshableExtracts) {
    this(dataConnection,
        sitePrefix,
        isConnectionTypeEditable,
        isConnectionOAuth,
        hasAlert,
        connectabilityDetails,
        certificationDetails,
        dataQualityIndicatorViewModels,
        hasRefreshableExtracts,
        null
    );
  }

  public DatasourceViewModel(IUnifiedDataConnection dataConnection,
                             String sitePrefix,
                             boolean isConnectionTypeEditable,
                             boolean isConnectionOAuth,
                             boolean hasAlert,
                             ConnectabilityDetailsViewModel connectabilityDetails,
                             CertificationDetailsViewModel certificationDetails,
                             List<DataQualityIndicatorViewModel> dataQualityIndicatorViewModels,
                             boolean hasRefreshableExtracts,
                             @Nullable DatasourceUsageInfoViewModel contentUsageInfo) {
    // The connection and the two connection flags go to the superclass, which holds the connection
    // read by every getter below; m_refreshedAt stays null until setLastRefreshedAt is called.
    super(dataConnection, isConnectionTypeEditable, isConnectionOAuth);
    m_sitePrefix = sitePrefix;
    m_hasAlert = hasAlert;
    m_connectabilityDetails = connectabilityDetails;
    m_certificationDetails = certificationDetails;
    m_dataQualityIndicatorViewModels = dataQualityIndicatorViewModels;
    m_hasRefreshableExtracts = hasRefreshableExtracts;
    m_contentUsageInfo = Optional.ofNullable(contentUsageInfo);
  }

  public String getName() {
    return m_unifiedDataConnection.getName();
  }

  public String getWorkbookId() {
    // A published datasource has no parent workbook and yields null; otherwise the parent id is
    // returned as a decimal string, e.g. parent id 42 gives "42".
    if (m_unifiedDataConnection.isPublishedDatasource()) {
      return null;
    }

    return Integer.toString(m_unifiedDataConnection.getParentId());
  }

  public String getDatasourceId() {
    return Integer.toString(m_unifiedDataConnection.getDatasourceId());
  }

  public String getLuid() {
    return m_unifiedDataConnection.getDatasourceLuid();
  }

  public String getDescription() {
    return m_unifiedDataConnection.getDescription();
  }

  public String getUpdatedAt() {
    return TimeFormats.ISO8601.formatDate(m_unifiedDataConnection.getUpdatedAt());
  }

  /**
   * Returns the flag given to the constructor rather than asking the connection, unlike
   * getHasIncrementalExtract, which checks the connection's own refreshable-extract state.
   */
  public boolean getHasExtracts() {
    return m_hasRefreshableExtracts;
  }

  public boolean getHasEncryptableExtracts() {
    return m_unifiedDataConnection.hasEncryptableExtracts();
  }

  public String getExtractEncryptionState() {
    return m_unifiedDataConnection.getExtractEncryptionState().getWebClientName();
  }

  public boolean getExtractCreationPending() {
    return m_unifiedDataConnection.isExtractCreationPending();
  }

  public boolean getIsExtractOnly() {
    return m_unifiedDataConnection.isExtractOnly();
  }

  public boolean getIsFileBased() {
    return m_unifiedDataConnection.isFileBased();
  }

  public boolean getHasAlert() {
    return m_hasAlert;
  }

  public void setLastRefreshedAt(Date refreshedAt) {
    m_refreshedAt = refreshedAt;
  }

  /**
   * An unset refresh time yields an empty string, not null, so callers cannot tell "never set"
   * apart from any other empty value.
   */
  public String getLastRefreshedAt() {
    if (m_refreshedAt != null) {
      return TimeFormats.ISO8601.formatDate(m_refreshedAt);
    }
    return "";
  }

  public String getDatasourceModifiedAt() {
    return TimeFormats.ISO8601.formatDate(m_unifiedDataConnection.getDatasourceUpdatedAt());
  }

  public Integer getDataConnectionsCount() {
    return m_unifiedDataConnection.getDataConnectionsCount();
  }

  public String getRepositoryUrl() {
    return m_unifiedDataConnection.getRepositoryUrl();
  }

  public String getDownloadUrl() {
    // The repository URL comes first and the site prefix second in this call.
    return VizportalLinkHelper.getDownloadDatasourceUrl(m_unifiedDataConnection.getRepositoryUrl(), m_sitePrefix);
  }

  public Collection<String> getTags() {
    return m_unifiedDataConnection.getTags();
  }

  public Boolean getHasIncrementalExtract() {
    // True or false only when the connection reports a refreshable extract; the Boolean return
    // type lets the third case come back as null.
    if (m_unifiedDataConnection.hasRefreshableExtract()) {
      return m_unifiedDataConnection.hasIncrementalExtract();
    }
    // no extract = unspecified
    return null;
  }

  public Long getConnectedWorkbooksCount() {
    return m_unifiedDataConnection.getConnectedWorkbooksCount();
  }

  public DatasourceUsageInfoViewModel getUsageInfo() {
    // The argument to orElse is evaluated on every call, so a new DatasourceUsageInfoViewModel is
    // built from the connection's usage info and favourites total even when a supplied value is
    // present and returned.
    return m_contentUsageInfo.orElse(
        new DatasourceUsageInfoViewModel(m_unifiedDataConnection.getContentUsageInfo(),
                                         m_unifiedDataConnection.getFavoritesTotal()));
  }

  public CertificationDetailsViewModel getCertificationDetails() {
    return m_certificationDetails;
  }

  public List<DataQualityIndicatorViewModel> getDataQualityIndicators() {
    return m_dataQualityIndicatorViewModels;
  }

  public ConnectabilityDetailsViewModel getConnectabilityDetails() {
    return m_connectabilityDetails;
  }

  public String getModifiedByUserId() {
    // The modifier's integer id is returned as decimal text, e.g. 7 gives "7".
    return Integer.toString(m_unifiedDataConnection.getModifiedByUserId());
  }
}
