/*
 * Adapts authenticated-user audit calls into InternalAuditOperations events, unwrapping each
 * IAuthenticatedUser to its IUser before delegating.
 */
package com.elverel.model.auditing;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.SiteRoleChangeReason;
import com.elverel.domain.user.audit.IUserAuditingServiceRefactored;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RefactoredUserAuditingService implements IUserAuditingServiceRefactored {

    /**
     * Supplied through constructor injection and shared by every audit method.
     */
    private InternalAuditOperations m_internalAuditOperations;

    @Autowired
    public RefactoredUserAuditingService(InternalAuditOperations internalAuditOperations) {
        m_internalAuditOperations = internalAuditOperations;
    }

    @Override
    public void auditUpdateUserSiteRole(IAuthenticatedUser actor, IUser user, SiteRoleChangeReason siteRoleChangeReason) {
        IUser actorUser = actor.getUser();

        // Details stay null unless the role change came from login. In that case a fixed
        // explanatory message is stored with the event.
        String message = null;
        if (siteRoleChangeReason == SiteRoleChangeReason.LOGIN) {
            message = "user granted site role upon login due to License Upon Login group";
        }

        m_internalAuditOperations.auditUserOperation(HistoricalEventType.UPDATE_USER_SITE_ROLE, actorUser, user, message);
    }

    @Override
    public void auditDeleteSiteUser(IAuthenticatedUser actor, IUser deletedUser) {
        IUser actorUser = actor.getUser();
        m_internalAuditOperations.auditUserOperation(HistoricalEventType.DELETE_USER, actorUser, deletedUser, null);
    }

    @Override
    public void auditBulkDeleteGroupUsers(IAuthenticatedUser actor, IGroup group, Collection<Integer> userIds) {
        IUser actorUser = actor.getUser();
        // A bulk removal becomes REMOVE_USER_FROM_GROUP events, one for each history user resolved
        // from the ids, each with the actor's site on it.
        m_internalAuditOperations.auditBulkGroupUserAction(HistoricalEventType.REMOVE_USER_FROM_GROUP, actorUser, group, userIds);
    }

}
