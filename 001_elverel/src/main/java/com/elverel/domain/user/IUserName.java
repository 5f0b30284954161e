package com.elverel.domain.user;

/**
 * Holds just a user name with an id.
 */
public interface IUserName {

  /**
   * The unique identifier for this user.
   */
  public int getId();

  /**
   * Name of the system user.
   */
  public String getSystemUserName();

  /**
   * Friendly display name for the user.
   */
  public String getFriendlyName();
}
