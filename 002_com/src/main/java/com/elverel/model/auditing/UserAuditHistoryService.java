/*
 * Records audit history events on behalf of an authenticated user, applying the user and site ids
 * to an event builder before handing the built event to IAuditHistoryService. A plain event is
 * first wrapped in a V1 builder and routed to the builder overload, so both paths share one
 * failure handler.
 */
package com.elverel.model.auditing;

import com.elverel.auditing.IAuditHistoryEvent;
import com.elverel.auditing.IAuditHistoryService;
import com.elverel.auditing.IUserAuditHistoryEventBuilder;
import com.elverel.auditing.UserAuditHistoryEventV1Builder;
import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Records user audit history events.
 */
@Service
public class UserAuditHistoryService implements IUserAuditHistoryService {

    private final IAuditHistoryService m_auditHistoryService;
    /**
     * Created on the first call to getLogger unless already set.
     */
    protected Logger m_logger;

    /**
     * The fixed prefix written before each logged failure.
     */
    public static String EXCEPTION_MSG = "UserAuditHistory record failed with:";

    @Autowired
    public UserAuditHistoryService(IAuditHistoryService auditHistoryService) {
        m_auditHistoryService = auditHistoryService;
    }

    @Override
    public void record(IAuthenticatedUser user, IAuditHistoryEvent event) {
        // Wrapping with using(event) runs outside the other overload's try block, so exceptions
        // thrown there reach the caller.
        record(user, new UserAuditHistoryEventV1Builder().using(event));
    }

    Logger getLogger() {

        if (m_logger == null)
            m_logger = LoggerFactory.getLogger(UserAuditHistoryService.class);

        return m_logger;
    }

    @Override
    public void record(IAuthenticatedUser user, IUserAuditHistoryEventBuilder eventBuilder) {
        // auditing failures are logged, never propagated
        try {
            IAuditHistoryEvent userEvent = eventBuilder.
                    withUserId(user.getUserId()).
                    withSiteId(user.getSiteId()).
                    build();
            m_auditHistoryService.record(userEvent);

        } catch (Exception ex) {
            // A null user also lands here, since calling getUserId on it throws inside the try, as
            // do failures from build() or the history service.
            getLogger().error(EXCEPTION_MSG, ex);
        }
    }
}
