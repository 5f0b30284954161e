package com.elverel.domain.user;

/**
 * Why a user's site role changed, as recorded by auditing.
 */
public enum SiteRoleChangeReason {
    /** Granted at sign-in (e.g. license upon login). */
    LOGIN,
    /** Set by an update of the user. */
    UPDATE_USER_ACTION,
    /** Set when the user was created. */
    USER_CREATED
}
