/*
 * Checks an email address by parsing and validating it with JavaMail's InternetAddress; any
 * AddressException returns false and logs its message at debug level when a logger is given.
 */
package com.elverel.web.utils;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;

public class ValidatorUtils {

    public static boolean validateEmailAddress(String email, Logger logger) {
        try {
            InternetAddress emailAddress = new InternetAddress(email);
            emailAddress.validate();
        } catch (AddressException ex) {
            if (logger != null) {
                logger.debug(ex.getLocalizedMessage());
            }
            return false;
        }
        return true;
    }
}
