/*
 * Holds an RQS path, RQS authentication and viewer id, any of which may be null, and returns each
 * one wrapped in an Optional.
 */
package com.elverel.domain.online.edgepool;

import java.util.Optional;

public class EdgePoolConnectivityAttributes implements IEdgePoolConnectivityAttributes
{
  private final String m_rqsPath;
  private final String m_rqsAuth;
  private final String m_viewerId;

  public EdgePoolConnectivityAttributes(String rqsPath, String rqaAuth, String viewerId)
  {
    m_rqsPath = rqsPath;
    m_rqsAuth = rqaAuth;
    m_viewerId = viewerId;
  }

  public Optional<String> getRqsPath()
  {
    return Optional.ofNullable(m_rqsPath);
  }

  public Optional<String> getRqsAuth()
  {
    return Optional.ofNullable(m_rqsAuth);
  }

  public Optional<String> getRqsViewerId()
  {
    return Optional.ofNullable(m_viewerId);
  }

  /**
   * True only when both path and authentication are set; the viewer id is not required.
   */
  public boolean containsRQSPathAndRQSAuth()
  {
    return m_rqsPath != null && m_rqsAuth != null;
  }
}
