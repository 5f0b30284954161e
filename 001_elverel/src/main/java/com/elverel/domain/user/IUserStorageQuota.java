package com.elverel.domain.user;

/**
 * Row and storage limits for one user, as returned by IUserService.getUserQuota. rowLimit is an
 * int with a default of DEFAULT_ROW_LIMIT (100000), while the storage figures are longs.
 */
public interface IUserStorageQuota {

  /**
   * Default row limit.
   */
  public static final int DEFAULT_ROW_LIMIT = 100000;

  /**
   * Get the row limit.
   *
   * @return the maximum number of rows the user can publish with a connection
   */
  public int rowLimit();

  /**
   * Get the storage limit.
   *
   * @return the storage limit for this user
   */
  public long storageLimit();

  /**
   * Get the storage used by this user.
   *
   * @return the amount of storage used by this user
   */
  public long storageUsed();


  /**
   * Get the storage capacity available to this user.
   *
   * @return the amount of storage available to this user based on
   * limit and used
   */
  public long storageAvailable();

  /**
   * Get a value indicating whether this user can publish workbooks which are
   * based on non-extract data connections.
   *
   * @return a value indicating whether this user can publish workbooks which are
   * based on non-extract data connections.
   */
  public boolean extractsRequired();

  /**
   * Get the percentage of the storage quota used by this user.
   *
   * @return a percentage of used dataspace
   */
  public double percentUsed();

  /**
   * Provides access to the structural version of this object.
   */
  public Object getStructuralObject();

}
