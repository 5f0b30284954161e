package com.elverel.domain.mobile;

import java.util.Date;

/**
 * This is the object to represent a mobile enrollment information that is persisted to server.
 *
 */

public interface IMobileEnrollment {
  public int getId();

  public int getUserId();

  public int getWidth();

  public int getHeight();

  public float getPixelRatio();

  /**
   * Time of the latest enrollment; the enrolledAfter filters in IMobileService compare against it.
   */
  public Date getLastEnrolledAt();
}
