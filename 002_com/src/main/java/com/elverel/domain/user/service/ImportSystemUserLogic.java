/*
 * Imports one system user. It first looks the user up from the action parameters. If none is found
 * it creates the user and, when asked, promotes them to system admin; if one is found it rejects
 * guest targets and updates the user. When legacy identity matching is disabled, it then links the
 * parameters' identity UUID to the resulting user. Each step records what it did by adding codes
 * to the caller's EnumSet, which is changed in place. The importing methods are marked to join or
 * start a transaction and to roll back on any Exception.
 */
package com.elverel.domain.user.service;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.UserActionResultCode;
import com.elverel.domain.user.auth.identity.exception.DuplicateSystemUserException;
import com.elverel.domain.user.auth.identity.service.SystemUserIdentityService;
import com.elverel.domain.user.configuration.IUserIdentityConfiguration;
import com.elverel.domain.user.entity.SystemUser;
import com.elverel.domain.user.service.impl.UserActionParams;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ImportSystemUserLogic {

    private final Logger m_logger = LoggerFactory.getLogger(ImportSystemUserLogic.class);

    private final IAppConfig m_appConfig;
    private final IUserIdentityConfiguration m_userIdentityConfiguration;
    private final InternalUserActions m_internalUserActions;
    private final SystemUserIdentityService m_systemUserIdentityService;
    private final UserActionPermissionHelper m_permissionHelper;

    @Autowired
    public ImportSystemUserLogic(IAppConfig appConfig, IUserIdentityConfiguration userIdentityConfiguration,
                                 InternalUserActions internalUserActions, SystemUserIdentityService systemUserIdentityService,
                                 UserActionPermissionHelper permissionHelper) throws Exception {
        m_appConfig = appConfig;
        m_userIdentityConfiguration = userIdentityConfiguration;
        m_internalUserActions = internalUserActions;
        m_systemUserIdentityService = systemUserIdentityService;
        m_permissionHelper = permissionHelper;
    }

    /*package*/ SystemUser findSystemUser(IAuthenticatedUser principal, UserActionParams userActionParams) {
        // A null result means no matching user exists, and importUser takes that as the signal to
        // create one.
        return m_internalUserActions.findSystemUser(principal, userActionParams);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    /*package*/ SystemUser importUser(IPendingItemsTracker pendingItemsTracker, IAuthenticatedUser principal, UserActionParams userActionParams,
                                      EnumSet<UserActionResultCode> actionResults) {
        SystemUser newOrUpdatedSysUser = findSystemUser(principal, userActionParams);
        // Example: a null lookup adds SYSTEM_USER_CREATED, plus ADMIN_STATUS_GIVEN when the admin
        // flag is TRUE; a found user goes to the update path instead.
        if (newOrUpdatedSysUser == null) {
            newOrUpdatedSysUser = onNotExistingUser(pendingItemsTracker, principal, userActionParams, actionResults);
        } else {
            newOrUpdatedSysUser = onExistingSystemUser(pendingItemsTracker, principal, userActionParams, newOrUpdatedSysUser, actionResults);
        }
        // Runs after either branch, so a newly created user and an updated user both get the
        // identity link in the same call.
        linkIdentityToSystemUser(pendingItemsTracker, principal, userActionParams, newOrUpdatedSysUser, actionResults);
        return newOrUpdatedSysUser;
    }

    private void linkIdentityToSystemUser(IPendingItemsTracker pendingItemsTracker, IAuthenticatedUser principal, UserActionParams userActionParams,
                                          SystemUser systemUser, EnumSet<UserActionResultCode> actionResults) {
        // When legacy matching is still enabled, nothing is linked and
        // SYSTEM_USER_IDENTITY_CREATED is never added.
        if (m_userIdentityConfiguration.isLegacyIdentityMatchingDisabled()) {
            try {
                m_systemUserIdentityService.linkIdentityToSystemUser(systemUser, userActionParams.getIdentityUuid());
                // The code is added only after the link call returns without throwing.
                actionResults.add(UserActionResultCode.SYSTEM_USER_IDENTITY_CREATED);
            } catch (DuplicateSystemUserException e) {
                // The full cause is logged here, but the caller only gets a generic message.
                // Because it is a runtime exception, it leaves importUser and marks a surrounding
                // Spring transaction for rollback.
                m_logger.error("Identity already linked to a different SystemUser.", e);
                throw new IllegalArgumentException("Invalid system user information");
            }
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public SystemUser onNotExistingUser(IPendingItemsTracker pendingItemsTracker, IAuthenticatedUser principal, UserActionParams newUsersData,
                                        EnumSet<UserActionResultCode> actionResults) {
        // The guard skips building the concatenated message when debug logging is off.
        if (m_logger.isDebugEnabled()) {
            m_logger.debug("System User to be created: " + newUsersData.getQualifiedName());
        }
        // The domain name and the user name are passed separately, and the password is passed
        // through as given.
        final SystemUser systemUserEntity = m_internalUserActions.createSystemUserWithDomain(pendingItemsTracker, principal, newUsersData.getDomainName(),
            newUsersData.getUserName(), newUsersData.getDisplayName(), newUsersData.getEmail(), newUsersData.getExternalId(), newUsersData.getPassword());
        actionResults.add(UserActionResultCode.SYSTEM_USER_CREATED);
        // Boolean.TRUE.equals treats a null admin flag as false, so only an explicit TRUE promotes
        // the new user.
        if (Boolean.TRUE.equals(newUsersData.isSystemAdmin())) {
            m_internalUserActions.promoteUserToSystemAdmin(pendingItemsTracker, principal, systemUserEntity);
            actionResults.add(UserActionResultCode.ADMIN_STATUS_GIVEN);
        }

        return systemUserEntity;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public SystemUser onExistingSystemUser(IPendingItemsTracker pendingItemsTracker, IAuthenticatedUser principal, UserActionParams updateUsersData,
                                           SystemUser systemUser, EnumSet<UserActionResultCode> actionResults) {
        if (m_logger.isDebugEnabled()) {
            m_logger.debug("System User to be updated: " + updateUsersData.getQualifiedName());
        }
        // The guest check comes before updateSystemUser, so the update is reached only once the
        // check has returned.
        m_permissionHelper.verifyTargetUserIsNotGuest(systemUser);
        // The same result set is passed on, so any codes for the update are added inside
        // InternalUserActions.
        m_internalUserActions.updateSystemUser(pendingItemsTracker, principal, updateUsersData, systemUser, actionResults);
        // Returns the entity that was passed in, not one looked up again.
        return systemUser;
    }

}
