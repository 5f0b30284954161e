/*
 * Declares a single operation that takes the acting user and a cutoff date and returns an int.
 */
package com.elverel.domain.content.tables;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

public interface ITableEventService
{
    int reapTableEvents(IAuthenticatedUser user, Date untilDate);
}
