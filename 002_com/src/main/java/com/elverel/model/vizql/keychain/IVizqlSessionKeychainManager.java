package com.elverel.model.vizql.keychain;

import com.elverel.model.vizql.service.viewer.AuthorizeViewParams;
import com.elverel.model.vizql.session.IVizqlSession;

import java.util.Map;

/**
 * VizqlSessionKeychainManager implements this and also observes session lifecycle. Methods take
 * the session explicitly; none of them return a Status, and failures surface as exceptions or
 * empty strings.
 */
public interface IVizqlSessionKeychainManager {

  /**
   * Initializes a VQL Session for lazy connections.
   * @param session The vizql session
   * @param keychainVersion Keychain version
   * @param sessionCachingKey Allows this session to be found and reused by upcoming requests
   */
  void setupKeychainForLazyConnections(IVizqlSession session, long keychainVersion, String sessionCachingKey);

  void applyPasswordsForOAuthConnections(IVizqlSession session, AuthorizeViewParams authorizeViewParams);

  /**
   * Gives every non-oauth connection in the params the password provided by the session manager.
   * @param session VizQL session
   * @param connectionPasswordMap Map of connection Id to password
   * @param connectionUsernames Map of connection Id to username
   */
  void applyPasswordsForNonOAuthConnections(IVizqlSession session, Map<String, String> connectionPasswordMap, Map<String, String> connectionUsernames) throws Exception;

  /**
   * Merges the session's current keychain over the workbook's keychain and saves the result back into the session.
   * @param session The VQL Session to update
   */
  void updateSessionKeychain(IVizqlSession session);

  /**
   * Returns the keychain to persist in the content. This is returned to the front end, but stripped of user credentials.
   * If datasourceName is specified, only the keychain containing that datasource is returned.
   * @param session The VQL Session
   * @param datasourceName The datasource for which to filter the keychain contents. May be empty.
   * @return The keychain to persist in the final content
   */
  String getKeychainForContent(IVizqlSession session, String datasourceName);

  /**
   * Returns the keychain for the purpose of populating subscriptions, or an empty string if
   * subscriptions are disabled or the keychain is skipped.
   * @param session The VQL Session
   * @return The keychain for subscriptions
   */
  String getKeychainForSubscriptions(IVizqlSession session);
}
