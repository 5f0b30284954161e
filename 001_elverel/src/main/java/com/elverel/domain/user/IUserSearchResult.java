package com.elverel.domain.user;

import java.util.Date;
import java.util.List;

/**
 * A user of this system.
 */
public interface IUserSearchResult extends IUserName {

  /**
   * The id of the site this user belongs to.
   */
  int getSiteId();

  /**
   * Unique identifier in LUID format
   */
  String getLuid();

  /**
   * This system-user id is a separate accessor from getId(), which is inherited from IUserName.
   */
  int getSystemUserId();

  /**
   * The domain name for this user.
   *
   * Use isLocalUser() to test for local users.
   */
  String getDomainName();
  /** @return the site role corresponding to user. */
  String getSiteRole();

  /**
   * @return the list of group ids that this user belongs to.
   */
  public List<Integer> getGroupIds();

  /**
   * Get the time the user last logged in.
   *
   * @return the time the user last logged in
   */
  public Date getLastLoginTime();

  /**
   *
   * @return boolean true if isLocalUser, false otherwise
   */
  public boolean isLocalUser();
}
