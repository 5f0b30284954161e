/*
 * Imports a user into the current site by deciding whether to create or update, depending on which
 * records already exist. It checks for a site user first, then a system user, and routes to one of
 * three handlers. The handlers call the internal user actions in a fixed order and add result
 * codes to a caller-supplied EnumSet. The external and SAML entry points also store the user's
 * auth setting once the site user is known. That result set is shared state: onExistingUser reads
 * it to decide whether to schedule a search reindex, so every code-producing step must run before
 * that check.
 */
package com.elverel.domain.user.service;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.CredentialIdentifierType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SiteRoleChangeReason;
import com.elverel.domain.user.UserActionResultCode;
import com.elverel.domain.user.UserImpl;
import com.elverel.domain.user.auth.IUserIdentityService;
import com.elverel.domain.user.auth.identity.exception.DuplicateSystemUserException;
import com.elverel.domain.user.auth.identity.service.SystemUserIdentityService;
import com.elverel.domain.user.configuration.IUserIdentityConfiguration;
import com.elverel.domain.user.entity.SystemUser;
import com.elverel.domain.user.entity.User;
import com.elverel.domain.user.exceptions.errorcodes.UserErrorCode;
import com.elverel.domain.user.service.impl.UserActionParams;
import com.elverel.domain.user.service.observers.UserChangeMetadata;
import com.elverel.domain.user.service.observers.UserChangesObservationSupport;

import java.util.EnumSet;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ImportSiteUserLogic
{
    final Logger m_logger = LoggerFactory.getLogger(ImportSiteUserLogic.class);
    final IAppConfig m_appConfig;
    final IUserIdentityConfiguration m_userIdentityConfiguration;
    /**
     * Delegate that performs the entity lookups, creations, updates and role changes that this
     * class sequences.
     */
    final InternalUserActions m_internalUserActions;
    final SystemUserIdentityService m_systemUserIdentityService;
    final UserActionPermissionHelper m_permissionHelper;
    /**
     * Used only by the external and SAML import paths, to store a per-user auth setting keyed by
     * the site user's id.
     */
    final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
    /**
     * Receives the created-user notification that createSiteLocalUser raises.
     */
    final UserChangesObservationSupport m_observers;
    final ISiteService m_siteService;
    /**
     * Used by registerIdentityUuid to look up or register the identity UUID for a site-local user.
     */
    final IUserIdentityService m_userIdentityService;
    final IPendingItemsTrackerFactory m_trackerFactory;

    @Autowired
    public ImportSiteUserLogic(
        IAppConfig appConfig,
        IUserIdentityConfiguration userIdentityConfiguration,
        InternalUserActions internalUserActions,
        SystemUserIdentityService systemUserIdentityService,
        UserActionPermissionHelper permissionHelper,
        ISiteSAMLConfigurationService siteSAMLConfigurationService,
        UserChangesObservationSupport observers,
        ISiteService siteService,
        IUserIdentityService userIdentityService,
        IPendingItemsTrackerFactory trackerFactory)
        throws Exception
    {
        super();
        m_appConfig = appConfig;
        m_userIdentityConfiguration = userIdentityConfiguration;
        m_internalUserActions = internalUserActions;
        m_systemUserIdentityService = systemUserIdentityService;
        m_permissionHelper = permissionHelper;
        m_siteSAMLConfigurationService = siteSAMLConfigurationService;
        m_observers = observers;
        m_siteService = siteService;
        m_userIdentityService = userIdentityService;
        m_trackerFactory = trackerFactory;
    }

    /**
     * Looks up the site user from the full action params, unlike the external and SAML paths,
     * which look up by user name alone.
     */
    User findUser(
        IAuthenticatedUser authUser,
        UserActionParams userData
        )
    {
        return m_internalUserActions.findUser(authUser, userData);
    }

    /**
     * A non-null result here while findUser returned null means the account exists system-wide but
     * not in this site.
     */
    SystemUser findSystemUser(
        IAuthenticatedUser authUser,
        UserActionParams userData
        )
    {
        return m_internalUserActions.findSystemUser(authUser, userData);
    }

    /**
     * REQUIRED propagation joins the caller's transaction, and rollbackFor=Exception rolls it back
     * on checked exceptions too, so a failure in any step undoes the partial import.
     */
    @Transactional(
        rollbackFor=Exception.class,
        propagation=Propagation.REQUIRED)
    User importUser(
        IPendingItemsTracker tracker,
        IAuthenticatedUser authUser,
        UserActionParams userActionParams,
        EnumSet<UserActionResultCode> actionResults
        )
    {

        User user = findUser(authUser, userActionParams);
        return importUserInternal(tracker, authUser, userActionParams, actionResults, user);
    }

    /**
     * Same import flow as importUser, except the site user is looked up by user name only and the
     * auth setting is stored afterwards. That call uses the returned user's id, so it relies on
     * importUserInternal returning a non-null user.
     */
    @Transactional(
        rollbackFor=Exception.class,
        propagation=Propagation.REQUIRED)
    User importExternalUser(
        IPendingItemsTracker tracker,
        IAuthenticatedUser authUser,
        UserActionParams userActionParams,
        EnumSet<UserActionResultCode> actionResults
        )
    {

        User user = m_internalUserActions.findUser(authUser, userActionParams.getUserName());
        User siteUser = importUserInternal(tracker, authUser, userActionParams, actionResults, user);
        m_siteSAMLConfigurationService.setUserAuthSetting(authUser, siteUser.getId(), userActionParams.getAuthSetting());
        return siteUser;
    }

    /**
     * Creates a brand-new site-local user and refuses if either a site user with that name or a
     * matching system user exists. The refusal is a ForbiddenOperationException with
     * USER_ALREADY_EXISTS, thrown before anything is written.
     */
    @Transactional(
        rollbackFor=Exception.class,
        propagation=Propagation.REQUIRED)
    public User importSAMLUserForSpecificSite(IPendingItemsTracker tracker,
                                            IAuthenticatedUser authUser,
                                            UserActionParams userActionParams,
                                            EnumSet<UserActionResultCode> actionResults )
    {
        User user = m_internalUserActions.findUser(authUser, userActionParams.getUserName());
        if (user != null || findSystemUser(authUser, userActionParams) != null) {
            throw new ForbiddenOperationException(
                UserErrorCode.USER_ALREADY_EXISTS,
                "User already exists: " + userActionParams.getUserName());
        }
        else {
            user = createSiteLocalUser(tracker, authUser, userActionParams, actionResults);
            m_siteSAMLConfigurationService.setUserAuthSetting(authUser, user.getId(), userActionParams.getAuthSetting());
            return user;
        }
    }

    /**
     * Dispatch rule: if a site user was found, it is updated. If there is no site user but a
     * system user exists, that system user is updated and added to the site. If neither exists,
     * both are created.
     */
    private User importUserInternal(
        IPendingItemsTracker tracker,
        IAuthenticatedUser authUser,
        UserActionParams userActionParams,
        EnumSet<UserActionResultCode> actionResults,
        User user)
    {
        if (user == null) {
            SystemUser systemUser = findSystemUser(authUser, userActionParams);
            user = systemUser == null ?
                onNotExistingUser(tracker, authUser, userActionParams, actionResults) :
                    onExistingSystemUser(tracker, authUser, userActionParams, systemUser, actionResults);
        }
        else {
            user = onExistingUser(tracker, authUser, userActionParams, user, actionResults);
        }
        return user;
    }

    /**
     * Runs only when legacy identity matching is disabled; otherwise no identity link is made and
     * no SYSTEM_USER_IDENTITY_CREATED code is added.
     */
    private void linkIdentityToSystemUser(
        IPendingItemsTracker tracker,
        IAuthenticatedUser authUser,
        UserActionParams userActionParams,
        SystemUser systemUser,
        EnumSet<UserActionResultCode> actionResults)
    {
        if (m_userIdentityConfiguration.isLegacyIdentityMatchingDisabled()) {
            try {
                m_systemUserIdentityService.linkIdentityToSystemUser(systemUser, userActionParams.getIdentityUuid());
                actionResults.add(UserActionResultCode.SYSTEM_USER_IDENTITY_CREATED);
            }
            catch (DuplicateSystemUserException ex) {
                m_logger.error("Identity already linked to a different SystemUser.", ex);
                throw new IllegalArgumentException("Invalid system user information");
            }
        }
    }

    /**
     * Order matters: the system user must exist before its identity can be linked or it can be
     * promoted, and addUserToSite comes last because it needs the finished system user.
     * addUserToSite also receives actionResults, so the site-level codes land in the same set.
     */
    @Transactional(
        rollbackFor=Exception.class,
        propagation=Propagation.REQUIRED)
    public User onNotExistingUser(
        IPendingItemsTracker tracker,
        IAuthenticatedUser authUser,
        UserActionParams newUsersData,
        EnumSet<UserActionResultCode> actionResults
        )
    {
        if (m_logger.isDebugEnabled()) {
            m_logger.debug("User to be created: " + newUsersData.getQualifiedName());
        }

        // The password from the params is passed through here; createSiteLocalUser, by contrast,
        // creates the system user without one.
        SystemUser systemUserEntity = m_internalUserActions.createSystemUserWithDomain(
            tracker,
            authUser,
            newUsersData.getDomainName(),
            newUsersData.getUserName(),
            newUsersData.getDisplayName(),
            newUsersData.getEmail(),
            newUsersData.getExternalId(),
            newUsersData.getPassword()
            );

        linkIdentityToSystemUser(tracker, authUser, newUsersData, systemUserEntity, actionResults);
        actionResults.add(UserActionResultCode.SYSTEM_USER_CREATED);

        // isSystemAdmin yields a Boolean that may be null. Boolean.TRUE.equals treats null and
        // false alike and avoids an unboxing NullPointerException.
        if (Boolean.TRUE.equals(newUsersData.isSystemAdmin())) {
            UserActionResultCode promotionResult = m_internalUserActions.tryPromoteUserToSystemAdmin(
                tracker, authUser, systemUserEntity);
            actionResults.add(promotionResult);
        }

        return m_internalUserActions.addUserToSite(
            tracker,
            authUser,
            systemUserEntity,
            newUsersData.getSiteRole(),
            newUsersData.getAuthSetting(),
            actionResults);
    }

    /**
     * The system user already exists: its fields are refreshed first, then the identity is linked,
     * promotion is applied if requested, and finally the user is added to the current site.
     */
    @Transactional(
        rollbackFor=Exception.class,
        propagation=Propagation.REQUIRED)
    public User onExistingSystemUser(
        IPendingItemsTracker tracker,
        IAuthenticatedUser authUser,
        UserActionParams updateUsersData,
        SystemUser systemUser,
        EnumSet<UserActionResultCode> actionResults
        )
    {
        if (m_logger.isDebugEnabled()) {
            m_logger.debug("System User to be updated: " + updateUsersData.getQualifiedName());
        }

        m_internalUserActions.updateSystemUser(tracker, authUser, updateUsersData, systemUser, actionResults);
        linkIdentityToSystemUser(tracker, authUser, updateUsersData, systemUser, actionResults);

        if (Boolean.TRUE.equals(updateUsersData.isSystemAdmin())) {
            UserActionResultCode promotionResult = m_internalUserActions.tryPromoteUserToSystemAdmin(tracker, authUser, systemUser);
            actionResults.add(promotionResult);
        }

        final User userEntity = m_internalUserActions.addUserToSite(
            tracker,
            authUser,
            systemUser,
            updateUsersData.getSiteRole(),
            updateUsersData.getAuthSetting(),
            actionResults);

        return userEntity;
    }

    /**
     * Updates a user who is already in this site. The guest check runs before any write.
     * Role-related checks run only when a new site role is supplied, so an update without a role
     * skips the admin and self checks.
     */
    @Transactional(
        rollbackFor=Exception.class,
        propagation=Propagation.REQUIRED)
    public User onExistingUser(
        IPendingItemsTracker tracker,
        IAuthenticatedUser authUser,
        UserActionParams updateUsersData,
        User user,
        EnumSet<UserActionResultCode> actionResults
        )
    {
        m_logger.debug("Site User to be updated: " + updateUsersData.getQualifiedName());
        m_permissionHelper.verifyTargetUserIsNotGuest(user);

        final SystemUser systemUser = user.getSystemUser();

        m_internalUserActions.updateSystemUser(tracker, authUser, updateUsersData, systemUser, actionResults);

        final SiteRole newSiteRole = updateUsersData.getSiteRole();
        // A null site role means the caller does not want a role change.
        if (null != newSiteRole) {
            m_permissionHelper.verifyTargetUserIsNotSystemAdmin(user);
            m_permissionHelper.verifyTargetUserIsNotSelf(authUser, user);

            final SiteRole currentSiteRole = UserImpl.getIUser(user).getSiteRole();

            // The role change is skipped when the role is unchanged or the system user is a system
            // admin. For example, current VIEWER and new VIEWER makes no call; current VIEWER and
            // new EXPLORER calls tryUpdateUserSiteRole unless the user is a system admin.
            if (!currentSiteRole.equals(newSiteRole) && !systemUser.isSystemAdmin()) {
                final UserActionResultCode roleChangeResult = m_internalUserActions.tryUpdateUserSiteRole(
                    tracker,
                    authUser,
                    user,
                    newSiteRole,
                    SiteRoleChangeReason.UPDATE_USER_ACTION);

                // NO_CHANGE is not recorded, so it alone never triggers the reindex below.
                if (roleChangeResult != UserActionResultCode.NO_CHANGE) {
                    actionResults.add(roleChangeResult);
                }
            }
        }

        if (Boolean.TRUE.equals(updateUsersData.isSystemAdmin())) {
            UserActionResultCode promotionResult = m_internalUserActions.tryPromoteUserToSystemAdmin(tracker, authUser, systemUser);
            actionResults.add(promotionResult);
        }

        // The checked codes may come from updateSystemUser, from the role change above, or from
        // earlier calls that share the same set, since actionResults is supplied by the caller.
        if (actionResults.contains(UserActionResultCode.USER_DISPLAY_NAME_UPDATED) ||
            actionResults.contains(UserActionResultCode.USER_EMAIL_UPDATED) ||
            actionResults.contains(UserActionResultCode.SITE_ROLE_ASSIGNED))
        {
            if (m_logger.isDebugEnabled()) {
                m_logger.debug("User " + user.getSystemUser().getQualifiedName() + " was updated");
            }

            // Queues an UPDATE of this user's search entry on the tracker instead of reindexing
            // inline.
            tracker.scheduleForIndexing(SearchIndexEntityType.USER, IPendingSearchUpdate.IndexOperation.UPDATE, user.getId());
        }
        return user;
    }

    /**
     * Builds a site-local account step by step. It creates a system user without a password,
     * optionally creates an identity for it, then adds an unlicensed site user in the acting
     * user's site. After that it raises the role if one is requested, and notifies observers.
     */
    private User createSiteLocalUser(
        IPendingItemsTracker tracker,
        IAuthenticatedUser authUser,
        UserActionParams userActionParams,
        EnumSet<UserActionResultCode> actionResults
        )
    {
        m_logger.debug("Creating site local user: " + userActionParams.getQualifiedName());

        SystemUser systemUser = m_internalUserActions.createLocalSystemUserWithoutPassword(tracker, authUser, userActionParams.getUserName(), userActionParams.getDisplayName(), userActionParams.getEmail());
        actionResults.add(UserActionResultCode.SYSTEM_USER_CREATED);

        // Unlike linkIdentityToSystemUser, the identity UUID is not taken from the params; it is
        // looked up, or registered, by user name.
        if (m_userIdentityConfiguration.isLegacyIdentityMatchingDisabled()) {
            UUID identityUuid = registerIdentityUuid(authUser, userActionParams.getUserName(), userActionParams.getExternalId());

            m_internalUserActions.createSystemUserIdentity(tracker, authUser, systemUser, identityUuid);
            actionResults.add(UserActionResultCode.SYSTEM_USER_IDENTITY_CREATED);
        }

        // The site user always starts unlicensed in authUser's site; the requested role is applied
        // separately afterwards.
        User siteUser = m_internalUserActions.createSiteUserUnlicensed(tracker, authUser, authUser.getSiteId(), systemUser);
        actionResults.add(UserActionResultCode.SITE_USER_CREATED);

        SiteRole siteRole = userActionParams.getSiteRole();
        // UNLICENSED is skipped because the user already has that role from the creation step. A
        // null role also leaves the user unlicensed.
        if (siteRole != null && siteRole != SiteRole.UNLICENSED) {
            m_logger.debug(String.format("Updating user with name %s site role to %s.", systemUser.getName(), siteRole.getStrIdentifier()));
            UserActionResultCode roleChangeResult = m_internalUserActions.tryUpdateUserSiteRole(tracker, authUser, siteUser, siteRole, SiteRoleChangeReason.USER_CREATED);
            // Any result other than NO_CHANGE is recorded in actionResults.
            if (roleChangeResult != UserActionResultCode.NO_CHANGE) {
                m_logger.debug(String.format("User role change for %s failed: %s", systemUser.getName(), roleChangeResult.toString()));
                actionResults.add(roleChangeResult);
            }
        }

        // The notification carries the acting user and an unmodifiable view of the new site user,
        // and goes through the observer support's after-commit method.
        m_observers.notifyObserversAfterTransactionCommit(
            UserChangeMetadata.created()
                .setActor(authUser)
                .setNewUserState(m_internalUserActions.getUnmodifiableUser(siteUser)));

        return siteUser;
    }

    /**
     * Returns the existing identity UUID for a username credential under the "default" identifier,
     * or registers a new one if none is found.
     */
    private UUID registerIdentityUuid(IAuthenticatedUser authenticatedUser, String username, String externalId)
    {
        UUID identityUuid = m_userIdentityService.findUserIdentityByCredentialIdentifier(authenticatedUser,
            "default",
            CredentialIdentifierType.USERNAME,
            username);

        if (identityUuid == null) {
            m_logger.info("Identity for record {} doesn't exist, proceeding to create one.",  username);
            // A null externalId becomes Optional.empty(), so an identity can be registered without
            // an external id. The third argument is passed as null.
            identityUuid = m_userIdentityService.registerUserIdentity(
                authenticatedUser,
                username,
                null,
                Optional.ofNullable(externalId));
        }

        return identityUuid;
    }
}
