package com.elverel.domain.notifications.email;

/**
 * The HTML body of an email.
 */
public interface IEmailHtmlBody {

    /** The body, or null when there is none. */
    String content();

    /** Length of the content in characters; 0 when there is none. */
    int size();
}
