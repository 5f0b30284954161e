package com.elverel.domain.nativeapi;

import java.util.List;

/**
 * An interface for getting Tableau-specific information about a data connection class.
 */
public interface IDataConnectionInformationService {

  /**
   * The Tableau-defined friendly name of the connection.
   * @param dataConnectionClass the class of the data connection being queried
   * @param nativeConnectionName the native API name of the connection
   * @return the Tableau-friendly name of the connection
   */
  String getFriendlyDatasourceName(String dataConnectionClass, String nativeConnectionName);

  /**
   * The Tableau-defined default port.
   * @param nativeConnectionName the native API name of the connection
   * @return the default port or null if not applicable or not found
   */
  Integer getDefaultDatasourcePort(String nativeConnectionName);

  /**
   * A Tableau concept for "read only" connections
   * @param nativeConnectionName the native API name of the connection
   * @return true if the connection should be treated as a "read only" data source in Tableau
   */
  boolean isReadOnlyDatasource(String nativeConnectionName);

  /**
   * Takes a connection type, not a native connection name like the other methods. Returns the
   * authentication changes listed for that type.
   */
  List<String> getAllowedAuthenticationChanges(String connectionType);

  /**
   * A Tableau-defined friendly name for a given native API auth type
   * @param originalDbAuthType The native API auth type
   * @param nativeConnectionName the native API name of the connection
   * @return the Tableau-friendly name for the auth type
   */
  String getFriendlyAuthenticationName(String originalDbAuthType, String nativeConnectionName);
}
