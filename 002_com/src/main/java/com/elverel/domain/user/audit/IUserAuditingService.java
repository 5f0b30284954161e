/*
 * Declares the audit calls for site users, groups, system users and refresh or access tokens, one
 * method per kind of event, so callers record an event by picking the matching method. The acting
 * user comes as an Integer site user id where the event has one. The subject is a group, a system
 * user, a site user, a token guid or a session id.
 */
package com.elverel.domain.user.audit;

import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;

import java.util.Collection;

/**
 * Records user, group and token events in the audit history. Actor ids are site user ids.
 */
public interface IUserAuditingService {
    void auditImpersonateUser(Integer actorUserId, Integer userId, String details);

    void auditLogin(Integer actorUserId);

    void auditLogout(Integer actorUserId);

    void auditCreateSiteUser(Integer actorUserId, IUser user);

    void auditCreateGroup(Integer actorUserId, IGroup group);

    void auditDeleteGroup(Integer actorUserId, IGroup group);

    void auditCreateSystemUser(Integer actorUserId, ISystemUser systemUser);

    void auditDeleteSystemUser(Integer actorUserId, ISystemUser systemUser);

    void auditUpdateSystemUserFriendlyName(Integer actorUserId, ISystemUser systemUser);

    void auditUpdateSystemUserEmail(Integer actorUserId, ISystemUser systemUser);

    void auditUpdateSystemUserPassword(Integer actorUserId, ISystemUser systemUser);

    void auditUpdateSystemUserForcePasswordUpdate(Integer actorUserId, ISystemUser systemUser);

    void auditUpdateSystemUserResetLoginRateLimiting(Integer actorUserId, ISystemUser systemUser);

    void auditUpdateSystemUserImage(Integer actorUserId, ISystemUser systemUser);

    void auditUpdateGroupName(Integer actorUserId, IGroup group);

    void auditBulkCreateGroupUsers(Integer actorUserId, IGroup group, Collection<Integer> userIds);

    /**
     * isFailure lets a failed redemption be recorded as well as a successful one.
     */
    void auditRedeemRefreshToken(Integer actorUserId, String refreshTokenGuid, boolean isFailure);

    void auditIssueRefreshToken(Integer actorUserId, String refreshTokenGuid);

    /**
     * Takes no actor id, unlike the issue and redeem calls.
     */
    void auditRevokeRefreshToken(String refreshTokenGuid);

    /**
     * Names the access token by its session id only.
     */
    void auditDeleteAccessToken(String sessionId);

}
