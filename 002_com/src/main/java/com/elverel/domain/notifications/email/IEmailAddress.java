package com.elverel.domain.notifications.email;

/**
 * An email address, with the name shown for it if there is one.
 */
public interface IEmailAddress {

    /** The address as written in a header, e.g. "Jo Smith <jo@example.com>". */
    String fullAddress();
}
