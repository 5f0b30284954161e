/*
 * Implements the user auditing interface by forwarding each call to the same-named IAuditService
 * method, with its arguments in the same order. It holds no state beyond the injected service and
 * adds no checks, so null handling and persistence are left entirely to IAuditService.
 */
package com.elverel.model.auditing;

import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.audit.IUserAuditingService;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserAuditingBridge implements IUserAuditingService {

    private IAuditService m_auditService;

    @Autowired
    public UserAuditingBridge(IAuditService auditService) {
        m_auditService = auditService;
    }

    /**
     * Impersonation records both the acting and the impersonated user ids, plus free-text details.
     */
    @Override
    public void auditImpersonateUser(Integer actorUserId, Integer userId, String details) {
        m_auditService.auditImpersonateUser(actorUserId, userId, details);
    }

    /**
     * Login and logout carry only the actor id, so no target user or details are recorded here.
     */
    @Override
    public void auditLogin(Integer actorUserId) {
        m_auditService.auditLogin(actorUserId);
    }

    @Override
    public void auditLogout(Integer actorUserId) {
        m_auditService.auditLogout(actorUserId);
    }

    @Override
    public void auditCreateSiteUser(Integer actorUserId, IUser user) {
        m_auditService.auditCreateSiteUser(actorUserId, user);
    }

    @Override
    public void auditCreateGroup(Integer actorUserId, IGroup group) {
        m_auditService.auditCreateGroup(actorUserId, group);
    }

    @Override
    public void auditDeleteGroup(Integer actorUserId, IGroup group) {
        m_auditService.auditDeleteGroup(actorUserId, group);
    }

    /**
     * The system-user methods pass the whole ISystemUser rather than an id.
     */
    @Override
    public void auditCreateSystemUser(Integer actorUserId, ISystemUser systemUser) {
        m_auditService.auditCreateSystemUser(actorUserId, systemUser);
    }

    @Override
    public void auditDeleteSystemUser(Integer actorUserId, ISystemUser systemUser) {
        m_auditService.auditDeleteSystemUser(actorUserId, systemUser);
    }

    @Override
    public void auditUpdateSystemUserFriendlyName(Integer actorUserId, ISystemUser systemUser) {
        m_auditService.auditUpdateSystemUserFriendlyName(actorUserId, systemUser);
    }

    @Override
    public void auditUpdateSystemUserEmail(Integer actorUserId, ISystemUser systemUser) {
        m_auditService.auditUpdateSystemUserEmail(actorUserId, systemUser);
    }

    @Override
    public void auditUpdateSystemUserPassword(Integer actorUserId, ISystemUser systemUser) {
        m_auditService.auditUpdateSystemUserPassword(actorUserId, systemUser);
    }

    @Override
    public void auditUpdateSystemUserForcePasswordUpdate(Integer actorUserId, ISystemUser systemUser) {
        m_auditService.auditUpdateSystemUserForcePasswordUpdate(actorUserId, systemUser);
    }

    @Override
    public void auditUpdateSystemUserResetLoginRateLimiting(Integer actorUserId, ISystemUser systemUser) {
        m_auditService.auditUpdateSystemUserResetLoginRateLimiting(actorUserId, systemUser);
    }

    @Override
    public void auditUpdateSystemUserImage(Integer actorUserId, ISystemUser systemUser) {
        m_auditService.auditUpdateSystemUserImage(actorUserId, systemUser);
    }

    @Override
    public void auditUpdateGroupName(Integer actorUserId, IGroup group) {
        m_auditService.auditUpdateGroupName(actorUserId, group);
    }

    /**
     * The user id collection is passed through as is, with no copying or filtering.
     */
    @Override
    public void auditBulkCreateGroupUsers(Integer actorUserId, IGroup group, Collection<Integer> userIds) {
        m_auditService.auditBulkCreateGroupUsers(actorUserId, group, userIds);
    }

    /**
     * Only refresh-token redemption carries a failure flag, while issuing a token takes just the
     * actor and the token guid.
     */
    @Override
    public void auditRedeemRefreshToken(Integer actorUserId, String refreshTokenGuid, boolean isFailure) {
        m_auditService.auditRedeemRefreshToken(actorUserId, refreshTokenGuid, isFailure);
    }

    @Override
    public void auditIssueRefreshToken(Integer actorUserId, String refreshTokenGuid){
        m_auditService.auditIssueRefreshToken(actorUserId, refreshTokenGuid);
    }

    /**
     * Revocation and access-token deletion carry no actor id, only the token guid or the session
     * id.
     */
    @Override
    public void auditRevokeRefreshToken(String refreshTokenGuid){
        m_auditService.auditRevokeRefreshToken(refreshTokenGuid);
    }

    @Override
    public void auditDeleteAccessToken(String sessionId){
        m_auditService.auditDeleteAccessToken(sessionId);
    }
}
