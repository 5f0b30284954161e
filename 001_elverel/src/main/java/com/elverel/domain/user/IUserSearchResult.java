package com.elverel.domain.user;

import java.util.Date;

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
  SystemUserId getSystemUserId();

  /**
   * The domain name for this user.
   *
   * Use isLocalUser() to test for local users.
   */
  String getDomainName();
  /** @return the site role corresponding to user. */
  String getSiteRole();

  /** @return the site role as a value, or null when the result does not carry it. */
  SiteRole getSiteRoleObj();

  /** @return the id of the user's domain, or null when the result does not carry it. */
  Integer getDomainId();

  /** @return the user's email address. */
  String getEmail();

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
