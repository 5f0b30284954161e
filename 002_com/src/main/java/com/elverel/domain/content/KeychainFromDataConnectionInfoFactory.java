package com.elverel.domain.content;

import com.elverel.keychain.Keychain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeychainFromDataConnectionInfoFactory {

  // Builds a keychain with one entry per connection attribute map, each using the
  // value attributes of the first entry in keychainCredsStr.
  // sqlproxy connections also get the server user id.
  public static String createKeychainFromDataConnectionInfo(int userId, List<Map<String, String>> keychainAttrsList, String keychainCredsStr)
  {
      Keychain keychainCreds = new Keychain(keychainCredsStr);
      // An empty keychain gives every entry an empty value map.
      Map<String, String> valueAttrs =
          keychainCreds.getConnections().isEmpty() ?
          new HashMap<String, String>() :
          ((Keychain.KeychainItem) keychainCreds.getConnections().get(0)).getValueAttributes();

      Keychain keychain = new Keychain();
      for (int i = 0; i < keychainAttrsList.size(); i++) {
          // get a copy of keychainAttrs
          Map<String, String> keychainAttrs = new HashMap<String, String>(keychainAttrsList.get(i));

          // Remove attributes whose values differ from the matching value attributes
          for (Map.Entry<String, String> value : valueAttrs.entrySet()) {
              if (!value.getValue().equals(keychainAttrs.get(value.getKey()))) {
                  keychainAttrs.remove(value.getKey());
              }
          }

          // Each entry gets its own copy of valueAttrs, so server-userid added for a sqlproxy
          // entry stays with that entry only.
          Map<String, String> entryValueAttrs = new HashMap<String, String>(valueAttrs);
          addServerUserIdToDataServerConnection(userId, keychainAttrs, entryValueAttrs);
          keychain.appendConnection(keychainAttrs, entryValueAttrs);
      }
      return keychain.getString();
  }

  private static void addServerUserIdToDataServerConnection(int userId,
      Map<String, String> keychainAttrs, Map<String, String> valueAttrs) {
    if("sqlproxy".equals(keychainAttrs.get("class")))
    {
      // sqlproxy connections need the server user id
      valueAttrs.put("server-userid", String.valueOf(userId));
    }
  }

  /**
   * Credentials are looked up by server first, then by class. The entry's own username and
   * password attributes are always dropped. An entry is skipped if it has no mapping, or if its
   * mapping has no username or password and the entry is not sqlproxy.
   */
  public static String createKeychainFromDataConnectionInfo(int userId,
                                                            List<Map<String, String>> keychainAttrsList,
                                                            Map<String, KeychainAttributes> connectionsCredentialsMapping) {
    Keychain keychain = new Keychain();
    for (int i = 0; i < keychainAttrsList.size(); i++) {
      Map<String, String> keychainAttrs = new HashMap<String, String>(keychainAttrsList.get(i));
      keychainAttrs.remove("username");
      keychainAttrs.remove("password");
      Map<String, String> newCreds = new HashMap<String, String>();
      KeychainAttributes mappedCreds = null;
      // If a server key is present, it wins even when its value is null, and the class is then not
      // tried.
      if(connectionsCredentialsMapping.containsKey(keychainAttrs.get("server"))) {
        mappedCreds = connectionsCredentialsMapping.get(keychainAttrs.get("server"));
      } else {
        mappedCreds = connectionsCredentialsMapping.get(keychainAttrs.get("class"));
        if(mappedCreds != null) {
          // Only a class match copies the mapped username into the connection attributes; a server
          // match does not.
          keychainAttrs.put("username", mappedCreds.getUsername());
        }
      }
      if(mappedCreds != null) {
        if(mappedCreds.getUsername() != null) {
          newCreds.put("username", mappedCreds.getUsername());
        }
        if(mappedCreds.getPassword() != null) {
          newCreds.put("password", mappedCreds.getPassword());
        }
        addServerUserIdToDataServerConnection(userId, keychainAttrs, newCreds);
      }
      if(!newCreds.isEmpty()) {
        keychain.appendConnection(keychainAttrs, newCreds);
      }
    }
    return keychain.getString();
  }

}
