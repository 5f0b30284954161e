/*
 * Declares notification lookups for the current user at several points: post-login, masthead,
 * getting started and toast. Each lookup takes the client's locale, language and time zone.
 */
package com.elverel.domain.notifications;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Service for notifications logic
 */
public interface INotificationService {
    /**
     * Plain holder with public mutable fields and no constructor logic, so any field left unset
     * stays null.
     */
    static class ClientDetails {
        public Locale locale;
        public Locale language;
        public TimeZone timeZone;
    }

    INotificationResult getPostLoginNotificationData(
            IAuthenticatedUser currentUser, final ClientDetails clientDetails);

    INotificationResult getMastheadNotificationData(
            IAuthenticatedUser currentUser, final ClientDetails clientDetails);

    INotificationResult getGettingStartedNotificationData(
            IAuthenticatedUser currentUser, final ClientDetails clientDetails);

    IToastNotificationResult getToastNotificationData(
            IAuthenticatedUser currentUser, final ClientDetails clientDetails);
}
