package com.elverel.domain.notifications.email;

/**
 * Makes email writers and addresses.
 */
public interface IEmailWriterFactory {

    /** A writer for a new, empty email. */
    IEmailWriter writeEmail();

    IEmailAddress newAddress(String address);

    IEmailAddress newAddress(String address, String personal);
}
