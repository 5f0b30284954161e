/*
 * Bundles a unified data connection with its owner, modifier, project, certification, connection
 * details, remote-refresh properties and remote query agent, all fixed at construction. Getters
 * either return these parts or read through to the connection, giving ids as decimal strings and
 * timestamps as ISO 8601 text. The refresh getters treat missing refresh properties as server-side
 * refresh with no agent details. Only the agent name falls back to the remote query agent. Unlike
 * DatasourceViewModel, extract presence is asked of the connection on each call, and a missing
 * refresh time comes back as null.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.impl.WebClientAppUtils;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.domain.content.datasources.AskDataIndexing;
import com.elverel.domain.content.datasources.DatasourceRefreshMode;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.online.remoteagents.IDatasourceRemoteRefreshProperties;
import com.elverel.domain.online.remoteagents.IRemoteAgent;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Payload for Webclient Browse page RHS datasource info.
 */
public class DetailedDatasourceViewModel {
  final IUnifiedDataConnection m_datasource;
  final DatasourceConnectionDetailViewModel m_datasourceConnectionDetails;
  final UserViewModel m_owner;
  final UserViewModel m_modifiedByUser;
  final ProjectNameViewModel m_project;
  // certification details if included in response
  final CertificationDetailsViewModel m_certificationDetails;
  /**
   * May be null; each refresh-related getter checks it before use and falls back to server mode or
   * null.
   */
  final IDatasourceRemoteRefreshProperties m_refreshProperties;
  /**
   * May be null; read only by getRemoteAgentName, and only when no refresh properties are present.
   */
  final IRemoteAgent m_remoteQueryAgent;
  final boolean m_isFavorite;
  final boolean m_isConnectionTypeEditable;
  final boolean m_isConnectionOAuth;
  final boolean m_hasAlert;
  final String m_connectionTypeDisplayName;
  final String m_sitePrefix;
  final int m_connectedUsersCount;
  final List<DataQualityIndicatorViewModel> m_dataQualityIndicators;

  /**
   * The parameter order differs from the field order: sitePrefix comes before
   * connectionTypeDisplayName, and both are Strings, so swapping them at a call site still
   * compiles.
   */
  public DetailedDatasourceViewModel(IUnifiedDataConnection dataConnection,
                                     DatasourceConnectionDetailViewModel datasourceConnectionDetailViewModel,
                                     ProjectNameViewModel project,
                                     CertificationDetailsViewModel certificationDetails,
                                     UserViewModel owner,
                                     UserViewModel modifiedByUser,
                                     IDatasourceRemoteRefreshProperties refreshProperties,
                                     IRemoteAgent remoteQueryAgent,
                                     boolean isFavorite,
                                     boolean isConnectionTypeEditable,
                                     boolean isConnectionOAuth,
                                     boolean hasAlert,
                                     String sitePrefix,
                                     String connectionTypeDisplayName,
                                     int connectedUsersCount,
                                     List<DataQualityIndicatorViewModel> dataQualityIndicators) {
    m_datasource = dataConnection;
    m_datasourceConnectionDetails = datasourceConnectionDetailViewModel;
    m_owner = owner;
    m_modifiedByUser = modifiedByUser;
    m_project = project;
    m_refreshProperties = refreshProperties;
    m_remoteQueryAgent = remoteQueryAgent;
    m_isFavorite = isFavorite;
    m_isConnectionTypeEditable = isConnectionTypeEditable;
    m_isConnectionOAuth = isConnectionOAuth;
    m_hasAlert = hasAlert;
    m_sitePrefix = sitePrefix;
    m_connectionTypeDisplayName = connectionTypeDisplayName;
    m_certificationDetails = certificationDetails;
    m_connectedUsersCount = connectedUsersCount;
    m_dataQualityIndicators = dataQualityIndicators;
  }

  public String getId() {
    // Uses the connection's getId, which is a separate value from the one returned by
    // getDatasourceId further down.
    return Integer.toString(m_datasource.getId());
  }

  public String getLuid() {
    return m_datasource.getDatasourceLuid();
  }

  public UserViewModel getOwner() {
    return m_owner;
  }

  public UserViewModel getModifiedByUser() {
    return m_modifiedByUser;
  }

  public ProjectNameViewModel getProject() {
    return m_project;
  }

  public String getName() {
    return m_datasource.getName();
  }

  public String getDescription() {
    return m_datasource.getDescription();
  }

  public String getConnectionType() {
    // The raw datasource type from the connection; the human-readable name comes from the
    // constructor through getConnectionTypeDisplayName.
    return m_datasource.getDatasourceType();
  }

  public boolean getHasAlert() {
    return m_hasAlert;
  }

  public String getConnectionTypeDisplayName() {
    return m_connectionTypeDisplayName;
  }

  public DatasourceConnectionDetailViewModel getConnectionDetails() {
    return m_datasourceConnectionDetails;
  }

  public String getCreatedAt() {
    return TimeFormats.ISO8601.formatDate(m_datasource.getCreatedAt());
  }

  public String getUpdatedAt() {
    return TimeFormats.ISO8601.formatDate(m_datasource.getUpdatedAt());
  }

  // Return null if last refresh date is null
  public String getLastRefreshedAt() {
    // The time the connection's extracts were last updated is used as the last refresh time.
    final Date lastRefreshedAt = m_datasource.getExtractsUpdatedAt();
    if (lastRefreshedAt != null) {
      return TimeFormats.ISO8601.formatDate(lastRefreshedAt);
    }
    return null;
  }

  public boolean getHasExtracts() {
    // Asked of the connection on every call; getHasIncrementalExtract uses the same check to
    // decide between a real answer and null.
    return m_datasource.hasRefreshableExtract();
  }

  public boolean getHasEncryptableExtracts() {
    return m_datasource.hasEncryptableExtracts();
  }

  public String getExtractEncryptionState() {
    return m_datasource.getExtractEncryptionState().getWebClientName();
  }

  public boolean getExtractCreationPending(){
    return m_datasource.isExtractCreationPending();
  }

  public boolean isFavorite() {
    return m_isFavorite;
  }

  public boolean isConnectionTypeEditable() {
    return m_isConnectionTypeEditable;
  }

  public boolean isConnectionOAuth() {
    return m_isConnectionOAuth;
  }

  public Collection<String> getTags() {
    return m_datasource.getTags();
  }

  public String getRepositoryUrl() {
    return m_datasource.getRepositoryUrl();
  }

  public String getNewWorkbookUrl() {
    // The site prefix comes first here, the reverse of the argument order in getDownloadUrl.
    return VizportalLinkHelper.getNewWorkbookFromDatasourceUrl(m_sitePrefix, m_datasource.getRepositoryUrl());
  }

  public String getDownloadUrl() {
    return VizportalLinkHelper.getDownloadDatasourceUrl(m_datasource.getRepositoryUrl(), m_sitePrefix);
  }

  public Boolean getHasIncrementalExtract() {
    if (m_datasource.hasRefreshableExtract()) {
      return m_datasource.hasIncrementalExtract();
    }
    // no extract = unspecified
    return null;
  }

  public String getRefreshMode() {
    // With no refresh properties the mode name for DatasourceRefreshMode.SERVER is returned, so
    // the result is never left unset by this branch.
    if (m_refreshProperties != null) {
      return WebClientAppUtils.toRefreshModeName(m_refreshProperties.getRefreshMode());
    }
    return WebClientAppUtils.toRefreshModeName(DatasourceRefreshMode.SERVER);
  }

  // Prefer the agent name from the refresh properties, then the remote query agent's name.
  public String getRemoteAgentName() {
    if (m_refreshProperties != null) {
      return m_refreshProperties.getRemoteAgentName();
    } else if (m_remoteQueryAgent != null) {
      return m_remoteQueryAgent.getName();
    }
    return null;
  }

  public String getRemoteAgentTimeZone() {
    if (m_refreshProperties == null) {
      return null;
    }
    String remoteAgentTimeZoneId = m_refreshProperties.getRemoteAgentTimeZoneId();
    // The stored time-zone id is turned into a display name, and this happens only when refresh
    // properties exist.
    return WebClientAppUtils.getTimeZoneDisplayNameForId(remoteAgentTimeZoneId);
  }

  public Integer getExpectedRefreshDuration() {
    // Null when there are no refresh properties; otherwise the properties' value, which may itself
    // be null, since the return type is Integer.
    if (m_refreshProperties != null) {
      return m_refreshProperties.getExpectedRefreshDuration();
    }
    return null;
  }

  /**
   * Read from the connection, so it does not depend on whether a remote query agent was passed to
   * the constructor.
   */
  public boolean isUsingRemoteQueryAgent() { return m_datasource.isUsingRemoteQueryAgent(); }

  public String getRemoteAgentReservationId() {
    if (m_refreshProperties != null) {
      return m_refreshProperties.getRemoteAgentReservationId();
    }
    return null;
  }

  public String getDatasourceModifiedAt() {
    return TimeFormats.ISO8601.formatDate(m_datasource.getDatasourceUpdatedAt());
  }

  public String getDatasourceId() {
    return Integer.toString(m_datasource.getDatasourceId());
  }

  public boolean getIsHierarchical() {
    return m_datasource.isHierarchical();
  }

  public CertificationDetailsViewModel getCertificationDetails() {
    return m_certificationDetails;
  }

  /**
   * Fixed at construction from the caller's count; not derived from the connection.
   */
  public int getConnectedUsersCount() {
    return m_connectedUsersCount;
  }

  // How this datasource is being used to index Ask Data Lenses
  public AskDataIndexing getAskDataIndexing() {
    return m_datasource.getAskDataIndexing();
  }

  // Data quality indicators
  public List<DataQualityIndicatorViewModel> getDataQualityIndicators() {
    return m_dataQualityIndicators;
  }

  public boolean getIsExtractOnly() {
    return m_datasource.isExtractOnly();
  }

  public boolean getIsFileBased() {
    return m_datasource.isFileBased();
  }

}
