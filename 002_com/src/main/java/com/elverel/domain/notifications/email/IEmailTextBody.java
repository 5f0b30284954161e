package com.elverel.domain.notifications.email;

/**
 * The plain text body of an email.
 */
public interface IEmailTextBody {

    /** The body, or null when there is none. */
    String content();

    /** Length of the content in characters; 0 when there is none. */
    int size();
}
