/*
 * Builds the attribute map for a connectivity request from a data connection. It copies the
 * directory, filename and jdbcurl entries of the keychain attributes under the same keys. Then it
 * adds the server, database name, class and authentication values under fixed keys. Absent
 * keychain keys and null connection values are left out, so the result may be empty.
 */
package com.elverel.domain.online.edgepool;

import com.elverel.domain.content.dataconnections.IDataConnection;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class EdgePoolConnectivityApiInputAttrsBuilder implements IEdgePoolConnectivityApiInputAttrsBuilder
{
  private final static String SERVER_KEY = "server";
  private final static String DB_NAME_KEY = "dbname";
  private final static String CLASS_KEY = "class";
  private final static String AUTHENTICATION_KEY = "authentication";

    /* these are the sub-tags inside the keychain key attributes tag provided from
    DataConnection.getKeychainConnectionAttributes()
     */
  private final static String FILE_NAME_KEY = "filename";
  private final static String DIRECTORY_KEY = "directory";
  private final static String JDBC_URL_KEY = "jdbcurl";


  @Override
  public Map<String, String> getAttrsFromDataConnection(IDataConnection dataConnection)
  {
    Map<String, String> connAttrs = new HashMap<>();
    Map<String, String> keyChainAttrs = dataConnection.getKeychainConnectionAttributes();
    // Uses containsKey rather than a null check, so a keychain key present with a null value is
    // copied as null.
    if (keyChainAttrs.containsKey(DIRECTORY_KEY)) {
      connAttrs.put(DIRECTORY_KEY, keyChainAttrs.get(DIRECTORY_KEY));
    }
    if (keyChainAttrs.containsKey(FILE_NAME_KEY)) {
      connAttrs.put(FILE_NAME_KEY, keyChainAttrs.get(FILE_NAME_KEY));
    }
    if (keyChainAttrs.containsKey(JDBC_URL_KEY)) {
      connAttrs.put(JDBC_URL_KEY, keyChainAttrs.get(JDBC_URL_KEY));
    }
    // Example: server "db1" with a null database name, class and authentication, and no keychain
    // keys, produces just {server=db1}.
    if (dataConnection.getServer() != null) {
      connAttrs.put(SERVER_KEY, dataConnection.getServer());
    }
    if (dataConnection.getDBName() != null) {
      connAttrs.put(DB_NAME_KEY, dataConnection.getDBName());
    }
    if (dataConnection.getDBClass() != null) {
      connAttrs.put(CLASS_KEY, dataConnection.getDBClass());
    }
    if (dataConnection.getAuthentication() != null) {
      connAttrs.put(AUTHENTICATION_KEY, dataConnection.getAuthentication());
    }
    return connAttrs;
  }
}
