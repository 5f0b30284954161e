package com.elverel.domain.user.audit;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.SiteRoleChangeReason;

import java.util.Collection;

/**
 * Records user events in the audit history, taking the acting user rather than its id.
 */
public interface IUserAuditingServiceRefactored {

    void auditUpdateUserSiteRole(IAuthenticatedUser actor, IUser user, SiteRoleChangeReason siteRoleChangeReason);

    void auditDeleteSiteUser(IAuthenticatedUser actor, IUser deletedUser);

    void auditBulkDeleteGroupUsers(IAuthenticatedUser actor, IGroup group, Collection<Integer> userIds);
}
