/*
 * Declares string settings stored by key at three scopes: one user within a site, a whole site, or
 * the whole server. It also offers batch set, get and delete for many users of one site.
 */
package com.elverel.domain.usernotifications.interfaces.settings;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

/** A settings service that enforces a simple key-value pair */
public interface ISimpleSettingsService {
  void setForUser(String key, String value, int siteId, int userId);

  void setForUsers(String key, int siteId, Map<Integer, String> map);

  void setForSite(String key, String value, int siteId);

  void setForServer(String key, String value);

  /**
   * An empty Optional means no value is returned for that key at this scope.
   */
  Optional<String> getForUser(String key, int siteId, int userId);

  Map<Integer, String> getForUsers(String key, int siteId, Collection<Integer> userIds);

  Optional<String> getForSite(String key, int siteId);

  Optional<String> getForServer(String key);

  void deleteForUser(String key, int siteId, int userId);

  void deleteForUsers(String key, int siteId, Collection<Integer> userIds);
}
