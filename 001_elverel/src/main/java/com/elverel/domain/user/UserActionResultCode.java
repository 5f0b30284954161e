package com.elverel.domain.user;

/**
 * The result codes enum describes the results of changes to a specific user.
 */
public enum UserActionResultCode {
  /**
   * Values are grouped by tens: general outcomes, system and site user lifecycle, profile fields,
   * site role, admin status, then ignored or capped requests. Keep existing numbers unchanged when
   * adding codes.
   */
  NO_CHANGE(0),
  IGNORED(1),

  SYSTEM_USER_CREATED(10),
  SYSTEM_USER_DELETED(11),
  SITE_USER_CREATED(12),
  SITE_USER_DELETED(13),
  SITE_USER_UNLICENSED(14),
  SITE_USER_NOT_DELETED(15),
  /** The user owns content and could not be deleted because the All Users group is unlicensed. */
  USER_NOT_DELETED_AS_ALL_USERS_GROUP_IS_LUL(16),
  /** An identity was linked to the system user. */
  SYSTEM_USER_IDENTITY_CREATED(17),

  USER_EMAIL_UPDATED(20),
  USER_DISPLAY_NAME_UPDATED(21),

  SITE_ROLE_ASSIGNED(30),
  SITE_ROLE_NOT_CHANGED_INSUFFICIENT_LICENSES(31),
  SITE_ROLE_NOT_CHANGED_SITE_USER_QUOTA(32),

  ADMIN_STATUS_GIVEN(40),
  ADMIN_STATUS_REMOVED(41),
  ADMIN_STATUS_NOT_SET_INSUFFICIENT_LICENSES(42),


  // The specified site role was ignored.
  SITE_ROLE_IGNORED(50),

  /**
   * Could not set admin status to the new value because of capping.
   */
  ADMIN_STATUS_CAPPED(51),
  ADMIN_STATUS_PARAMETER_IGNORED_PROMOTING_SELF(52),
  SPECIFIED_EMAIL_IGNORED(53),
  SPECIFIED_DISPLAY_NAME_IGNORED(54),

  /**
   * Wrong parameters were given for an admin.
   */
  WRONG_PARAMS_FOR_ADMIN(55)
  ;
  /**
   * Result lists elsewhere hold plain Integers, so compare them against this field.
   */
  public final int value;

  UserActionResultCode(int val) {
    value = val;
  }
}
