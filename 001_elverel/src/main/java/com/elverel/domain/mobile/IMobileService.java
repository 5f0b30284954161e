package com.elverel.domain.mobile;

import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.List;

/**
 * Enrollment operations all take the calling user. Each call is scoped to an IAuthenticatedUser
 * rather than a bare user id.
 */
public interface IMobileService {

  /**
   * Persist the viewport size and pixel density of a persons mobile view.
   *
   * @param user         calling user that requested to enroll
   * @param viewportWidth   width of the viewport that the user is enrolling from
   * @param viewportHeight  height of the viewport that the user is enrolling from
   * @param pixelRatio      pixel ratio that the user has for their mobile device
   */
  public void persistEnrollmentForViewOptions(IAuthenticatedUser user, int viewportWidth, int viewportHeight, float pixelRatio);

  /**
   * Will remove all enrollment information for a mobile user.
   *
   * @param user                calling user that requested to unenroll
   * @param viewportWidth       width of the viewport that the user is enrolling from
   */
  public void deleteAllEnrollmentsForUser(IAuthenticatedUser user, int viewportWidth);

  /**
   * Return all enrollments for a given user for a given query.
   *
   * @param user                calling user
   * @param viewportWidth       width of the viewport that the user is enrolling from
   * @param enrolledAfter       only enrollments after this date
   */
  public List<IMobileEnrollment> getAllEnrollmentsForUser(IAuthenticatedUser user, int viewportWidth, Date enrolledAfter);

  /**
   * Returns one page of user ids, limited to enrollments after enrolledAfter. pagingParams sets
   * which page and how large. The calling user is passed for context.
   */
  public PageOfItems<Integer> getActiveMobileUserIds(IAuthenticatedUser user, Date enrolledAfter, PagingParams pagingParams);
}
