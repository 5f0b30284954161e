package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

/**
 * The caller supplies the expiry cutoff, and the user the reaping is performed for.
 */
public interface IDatabaseEventService {
    /**
     * Reaps expired database events.
     *
     * @param currUser    the user on whose behalf the reaping is being performed
     * @param expiryDate  the date used to determine which events have expired
     *
     * @return the number of reaped events
     */
    int reapDatabaseEvents(IAuthenticatedUser currUser, Date expiryDate);
}
