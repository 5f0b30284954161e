/*
 * Decides whether the server can refresh the extracts of a set of data connections.
 * checkCanServerRefreshDataConnection reads two configured lists of connection classes on each
 * call. It then requires every connection to have an extract, to be on the allowed list (or the
 * list to be empty), and to sit on a server the reachability service does not mark unconnectable.
 * Each connection must also carry a password or be of a class listed as not needing one.
 */
package com.elverel.domain.content.dataconnections;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.IServerReachabilityService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServerRefreshabilityService implements IServerRefreshabilityService
{

  private final IServerReachabilityService m_serverReachabilityService;
  private final IAppConfig m_app;

  // Config names for the refresh behavior
  static final String REFRESH_EXTRACT_CONFIG = "wgserver.publish.allowed_connections.refresh_extract";
  static final String REFRESH_EXTRACT_NOT_REQUIRING_PASSWORD_CONFIG = "wgserver.publish.allowed_connections.refresh_extract_not_requiring_password";

  @Autowired
  public ServerRefreshabilityService(IAppConfig appConfig, IServerReachabilityService serverReachabilityService)
  {
    m_app = appConfig;
    m_serverReachabilityService = serverReachabilityService;
  }

  private boolean checkIsDataConnectionServerRefreshable(IDataConnection dataConnection, List<String> allowedDataConnections)
  {
    return dataConnection.hasExtract() &&
           isDataConnectionWhiteListed(allowedDataConnections, dataConnection) &&
           !isServerUnconnectable(dataConnection.getServer());

  }

  private boolean isDataConnectionWhiteListed(List<String> allowedDataConnections, IDataConnection dataConnection)
  {
    // An empty allowed list means no restriction, so every class passes; an allowed list of ["a"]
    // rejects a connection of class "b".
    return allowedDataConnections.isEmpty() || allowedDataConnections.contains(dataConnection.getDBClass());
  }

  @Override
  public boolean checkCanServerRefreshDataConnection(List<IDataConnection> dataConnections)
  {
    final List<String> allowedDataConnections = m_app.getPropertyAsList(REFRESH_EXTRACT_CONFIG, String.class);
    // Unlike the allowed list, an empty not-requiring-password list exempts no class, so each
    // connection then needs its own password.
    final List<String> dataConnectionsNotRequiringPassword = m_app.getPropertyAsList(REFRESH_EXTRACT_NOT_REQUIRING_PASSWORD_CONFIG, String.class);

    // allMatch returns true for an empty connection list and stops at the first connection that
    // fails.
    return dataConnections.stream().allMatch(dataConnection -> {
      return  checkIsDataConnectionServerRefreshable(dataConnection, allowedDataConnections) &&
          (dataConnection.hasPassword() || dataConnectionsNotRequiringPassword.contains(dataConnection.getDBClass()));
    });
  }

  public boolean isServerUnconnectable(String server)
  {
    return m_serverReachabilityService.isServerUnconnectable(server);
  }
}
