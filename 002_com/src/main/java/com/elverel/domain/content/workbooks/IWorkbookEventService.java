package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

/**
 * Offers only the cleanup of old events; no lookups are declared here.
 */
public interface IWorkbookEventService {

    /**
     * Deletes workbook events older than cutoffTime.
     * @return number of deleted rows; informational only.
     */
    int deleteWorkbookEvents(IAuthenticatedUser authenticatedUser, final Date cutoffTime);

}
