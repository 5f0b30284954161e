package com.elverel.domain.content.datasources;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.elverel.domain.LocalizableStringDetails;
import com.elverel.domain.content.Connection;

import java.util.List;

/**
 * Utility class that collects result info from a datasource appearing on the wire from onPublishCheck call in desktop.
 */
public class DatasourcePublishCheckResultData {

  /**
   * Represents a warning issued by publishCheck call to handle unsupported datasources or connections or other dialplat warnings
   */
  private LocalizableStringDetails m_warningMessageDetails;

  /**
   * Indicates if the datasource is allowed to be published or 400 should be issued containing warningMessage
   */
  private boolean m_publishable;

  /**
   * If specified, indicates that extract should be published immediately after publishing connection/datasource.
   */
  private boolean m_extractRequired;

  /**
   * If specified, indicates that extract, if present, will be able to be added to a schedule
   */
  private boolean m_schedulable;

  /**
   * Name of the datasource.
   */
  private String m_name;

  /**
   * Connections for which publishing requires new credentials.
   */
  private List<Connection> m_credentialsRequiredConnections = Lists.newArrayList();

  /**
   * Indicates whether the connection should be configured to use the Remote Query Agent during publish.
   */
  private boolean m_remoteQueryAgentRecommended;

  /**
   * Null until a warning is set.
   */
  public LocalizableStringDetails getWarningMessageDetails() {
    return m_warningMessageDetails;
  }

  public void setWarningMessageDetails(LocalizableStringDetails warningMessageDetails) {
    m_warningMessageDetails = warningMessageDetails;
  }

  public boolean isPublishable() {
    return m_publishable;
  }

  public void setPublishable(boolean publishable) {
    m_publishable = publishable;
  }

  public boolean isExtractRequired() {
    return m_extractRequired;
  }

  public void setExtractRequired(boolean extractRequired) {
    m_extractRequired = extractRequired;
  }

  public boolean isSchedulable() {
    return m_schedulable;
  }

  public void setSchedulable(boolean schedulable) {
    m_schedulable = schedulable;
  }

  public String getName() {
    return m_name;
  }

  public void setName(String name) {
    m_name = name;
  }

  /**
   * Returns the stored list itself, not a copy. Changes made by the caller alter this result. It
   * starts as an empty list and never becomes null.
   */
  public List<Connection> getCredentialsRequiredConnections() {
    return m_credentialsRequiredConnections;
  }

  /**
   * Stores the caller's list without copying. Later changes to that list show through this object.
   */
  public void setCredentialsRequiredConnections(List<Connection> credentialsRequiredConnections) {
    // Rejects null with NullPointerException so that getCredentialsRequiredConnections() never
    // returns null.
    Preconditions.checkNotNull(credentialsRequiredConnections);
    m_credentialsRequiredConnections = credentialsRequiredConnections;
  }

  public boolean isRemoteQueryAgentRecommended() {
    return m_remoteQueryAgentRecommended;
  }

  public void setRemoteQueryAgentRecommended(boolean remoteQueryAgentRecommended) {
    m_remoteQueryAgentRecommended = remoteQueryAgentRecommended;
  }

  @Override
  public String toString() {
    // Summarises the list by its size only. The warning details and the connections themselves are
    // not printed.
    return String.format(
      "DatasourcePublishCheckResultData{, m_name='%s', m_publishable=%b, m_extractRequired=%b, m_schedulable=%b, m_remoteQueryAgentRecommended=%b, m_credentialsRequiredConnections.size()=%s}",
      m_name, m_publishable, m_extractRequired, m_schedulable, m_remoteQueryAgentRecommended,
      m_credentialsRequiredConnections == null ? "0" : m_credentialsRequiredConnections.size() + ""
    );
  }
}
