package com.elverel.domain.user;

/**
 * Which users, normally left out, a user listing or count takes in.
 */
public enum UsersFilter {
    /** Take in the site's guest user. */
    INCLUDE_GUEST,
    /** Take in hidden users (e.g. service accounts not shown in listings). */
    INCLUDE_HIDDEN_USERS
}
