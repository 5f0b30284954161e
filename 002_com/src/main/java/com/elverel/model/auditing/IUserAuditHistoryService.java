/*
 * Records a user audit history event for an authenticated user, taking either a finished event or
 * a builder for one.
 */
package com.elverel.model.auditing;

import com.elverel.auditing.IAuditHistoryEvent;
import com.elverel.auditing.IUserAuditHistoryEventBuilder;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IUserAuditHistoryService
{
    void record(IAuthenticatedUser authedUser, IAuditHistoryEvent event);

    void record(IAuthenticatedUser authedUser, IUserAuditHistoryEventBuilder eventBuilder);
}
