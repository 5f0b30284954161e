/*
 * Carries out user, group, password and site membership changes through the persistence context.
 * Each action first checks the caller's rights with verifySiteAdmin, verifySystemAdmin or
 * controllableSystemUser. It then writes SystemUser, User and Group rows through the entity
 * manager, the internal user actions and the group user DAO, and schedules each changed row for
 * search indexing on a pending items tracker. Many actions come in pairs: the form without a
 * tracker takes one from tracker() and calls the form with one. Site role and system admin changes
 * go through tryUpdateUserSiteRole and tryPromoteUserToSystemAdmin, and their result codes are
 * passed back. Password reset tokens live only in an in-process map, and the CSV imports and
 * deletes handle each line apart from the others.
 */
package com.elverel.domain.user;

import au.com.bytecode.opencsv.CSVReader;

import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.ServiceProcessUser;
import com.elverel.domain.content.IContentManagementService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.ldap.ILdapSearchService;
import com.elverel.domain.ldap.ILdapUser;
import com.elverel.domain.ldap.ILdapUserIterable;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.auth.AuthenticationService;
import com.elverel.domain.user.auth.IEncryptionService;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.dao.IGroupUserDao;
import com.elverel.domain.user.entity.Domain;
import com.elverel.domain.user.entity.Group;
import com.elverel.domain.user.entity.SystemUser;
import com.elverel.domain.user.entity.User;
import com.elverel.domain.user.exceptions.InsufficientLicenseException;
import com.elverel.domain.user.exceptions.PasswordExpiredException;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.domain.user.exceptions.errorcodes.UserErrorCode;
import com.elverel.domain.user.service.InternalUserActions;
import com.elverel.utils.file.FileUtil;

import com.vallalor.core.config.IAppConfig;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The user and group management actions of the server's start, its initialization and the
 * administrators' user and group pages. The rows are written through the internal user actions and
 * the DAOs beside the user service; every step that would give a licence (a licensed site role,
 * system administrator status) goes through the licensing role service, which refuses when no
 * licence is free. Actions this class does not carry out throw UnsupportedOperationException
 * naming what they lack.
 */
@Service
@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
public class UserManagementService implements IUserManagementService {

    /**
     * The lookup in initializeInternalSystemUser also requires the local domain family, so a user
     * of the same name in another domain does not count.
     */
    static final String INTERNAL_SYSTEM_USER_NAME = "_system";

    /**
     * Injected by JPA rather than through the constructor. Queries and finds run in the
     * class-level REQUIRED transaction, except in the methods marked NOT_SUPPORTED.
     */
    @PersistenceContext
    private EntityManager m_entityManager;

    private final InternalUserActions m_internalUserActions;
    private final IGroupUserDao m_groupUserDao;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IUserService m_userService;
    private final IGroupService m_groupService;
    private final ISiteService m_siteService;
    private final ILicensingRoleService m_licensingRoleService;
    private final IEncryptionService m_encryptionService;
    private final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
    /** Password reset tokens by their SHA-256: system user id, expiry (ms); kept in the process, no table holds them. */
    private final Map<String, long[]> m_passwordResetTokens = new ConcurrentHashMap<>();
    @Autowired @Lazy
    private AuthenticationService m_authenticationService;
    @Autowired @Lazy
    private ISendEmailService m_emailService;
    @Autowired
    private IAppConfig m_app;
    @Autowired @Lazy
    private ILdapSearchService m_ldapSearchService;
    @Autowired @Lazy
    private IDomainService m_domainService;
    @Autowired @Lazy
    private IServerLicenseService m_serverLicenseService;
    @Autowired @Lazy
    private IGlobalSettingService m_globalSettingService;

    @Autowired
    public UserManagementService(@Lazy InternalUserActions internalUserActions, IGroupUserDao groupUserDao,
                                 @Lazy IPendingItemsTrackerFactory trackerFactory, @Lazy IUserService userService,
                                 @Lazy IGroupService groupService, @Lazy ISiteService siteService,
                                 @Lazy ILicensingRoleService licensingRoleService,
                                 @Lazy IEncryptionService encryptionService,
                                 @Lazy ISiteSAMLConfigurationService siteSAMLConfigurationService) {
        m_internalUserActions = internalUserActions;
        m_groupUserDao = groupUserDao;
        m_trackerFactory = trackerFactory;
        m_userService = userService;
        m_groupService = groupService;
        m_siteService = siteService;
        m_licensingRoleService = licensingRoleService;
        m_encryptionService = encryptionService;
        m_siteSAMLConfigurationService = siteSAMLConfigurationService;
    }

    // ---- server initialization ----------------------------------------------------------------

    /** Ensures the local domain's internal "_system" user: no password, no admin level, no licence. */
    @Override
    public void initializeInternalSystemUser(IPendingItemsTracker pendingTracker, IAuthenticatedUser authenticatedUser) {
        // Reads a result list rather than a single result, so no match gives an empty list instead
        // of an exception, and duplicates do not throw.
        List<SystemUser> found = m_entityManager.createQuery(
                "SELECT su FROM SystemUser su WHERE su.name = ?1 AND su.domain.familyName = ?2", SystemUser.class)
            .setParameter(1, INTERNAL_SYSTEM_USER_NAME)
            .setParameter(2, IDomain.Family.LOCAL.getStrIdentifier())
            .getResultList();
        // Creates the user only when none is found, so a second call finds the first call's row
        // and does nothing. The same name serves as name and friendly name.
        if (found.isEmpty()) {
            m_internalUserActions.createLocalSystemUserWithoutPassword(pendingTracker, authenticatedUser,
                INTERNAL_SYSTEM_USER_NAME, INTERNAL_SYSTEM_USER_NAME, null);
        }
    }

    @Override
    public void initializeInternalSystemUser(IAuthenticatedUser authenticatedUser) {
        // Delegates with a tracker from the factory, and the pending indexing updates go onto that
        // tracker.
        initializeInternalSystemUser(tracker(), authenticatedUser);
    }

    /**
     * Creates the first local user (a system user with the password's salted hash, and its user on
     * the actor's site). A free system-admin licence must be there first: the licensing role service
     * refuses otherwise. The site role is given only where the licensing role service has capacity.
     */
    @Override
    public IUser createInitialLocalUser(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser,
                                        String userName, String friendlyName, String email, String password) {
        // Runs before any row is written: if it throws, no system user is created, and any
        // exception rolls back the class-level transaction.
        m_licensingRoleService.ensureFreeSystemAdminLicense(authenticatedUser);
        // Passes no domain and no external id, only the password given to this method.
        SystemUser systemUser = m_internalUserActions.createSystemUserWithDomain(pendingChangesTracker,
            authenticatedUser, null, userName, friendlyName, email, null, password);
        // The site user is created on the acting user's site, not on a site passed in.
        return initialSiteUser(pendingChangesTracker, authenticatedUser, systemUser);
    }

    @Override
    public IUser createInitialLocalUser(IAuthenticatedUser authenticatedUser, String userName, String friendlyName,
                                        String encryptedPassword, String encryptionToken) {
        String password;
        try {
            // A MissingDataException becomes an IllegalArgumentException with the cause kept, so
            // callers see a bad-argument error.
            password = m_encryptionService.decrypt(encryptedPassword, encryptionToken, false);
        } catch (MissingDataException e) {
            throw new IllegalArgumentException("The password can't be decrypted", e);
        }
        // This form has no email, so null is passed; the decrypted password goes on to the tracker
        // form.
        return createInitialLocalUser(tracker(), authenticatedUser, userName, friendlyName, null, password);
    }

    /** As createInitialLocalUser, for a user of an identity provider: no password, its id kept. */
    @Override
    public IUser createInitialExternalUser(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser,
                                           IExternalUser externalUser) {
        // The same free-licence check as for a local user, made before anything is written.
        m_licensingRoleService.ensureFreeSystemAdminLicense(authenticatedUser);
        // The identity provider's id fills the external id slot and the password is null, so this
        // system user gets no local password.
        SystemUser systemUser = m_internalUserActions.createSystemUserWithDomain(pendingChangesTracker,
            authenticatedUser, externalUser.getDomain(), externalUser.getName(), externalUser.getDisplayName(),
            externalUser.getEmail(), externalUser.getId(), null);
        return initialSiteUser(pendingChangesTracker, authenticatedUser, systemUser);
    }

    @Override
    public IUser createInitialExternalUser(IAuthenticatedUser authenticatedUser, IExternalUser externalUser) {
        return createInitialExternalUser(tracker(), authenticatedUser, externalUser);
    }

    /** System administrator status through the licensing role service; removing it needs none. */
    @Override
    public UserActionResultCode updateSystemUserAdminStatus(IPendingItemsTracker pendingChangesTracker,
            IAuthenticatedUser authenticatedUser, int adminSystemUserId, boolean isSystemAdmin) {
        // find gives null for an unknown id, which is turned into an IllegalArgumentException
        // naming that id.
        SystemUser systemUser = m_entityManager.find(SystemUser.class, adminSystemUserId);
        if (systemUser == null) {
            throw new IllegalArgumentException("No system user " + adminSystemUserId);
        }
        // Granting is left wholly to tryPromoteUserToSystemAdmin, and its result code, including a
        // refusal for lack of licences, is returned unchanged.
        if (isSystemAdmin) {
            return m_internalUserActions.tryPromoteUserToSystemAdmin(pendingChangesTracker, authenticatedUser, systemUser);
        }
        // Removing the status from a user who does not hold it changes nothing and returns before
        // the rights check.
        if (!systemUser.isSystemAdmin()) {
            return UserActionResultCode.NO_CHANGE;
        }
        // Removal checks the caller, and only after the no-change case has been ruled out.
        verifySystemAdmin(authenticatedUser);
        systemUser.setAdminLevel(ISystemUser.DB_ADMIN_NOT);
        m_entityManager.merge(systemUser);
        // The admin level change is indexed as an UPDATE of the system user, so search sees the
        // new level.
        pendingChangesTracker.scheduleForIndexing(SearchIndexEntityType.SYSTEM_USER,
            IPendingSearchUpdate.IndexOperation.UPDATE, systemUser.getId());
        return UserActionResultCode.ADMIN_STATUS_REMOVED;
    }

    @Override
    public void updateSystemUserAdminStatus(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId,
                                            boolean isSystemAdmin) {
        // The SystemUserId is unwrapped to its int for the tracker form.
        UserActionResultCode result = updateSystemUserAdminStatus(tracker(), authenticatedUser, systemUserId.getValue(),
            isSystemAdmin);
        // Only the licence refusal becomes an exception; any other code, such as NO_CHANGE, ends
        // here without a trace.
        if (result == UserActionResultCode.ADMIN_STATUS_NOT_SET_INSUFFICIENT_LICENSES) {
            throw new InsufficientLicenseException(CommonErrorCode.UNLICENSED_SERVER,
                "No license is free for a system administrator");
        }
    }

    /**
     * Site administrator status is the administrator form of the user's site role (creator or
     * explorer); the role change goes through the licensing role service.
     */
    @Override
    public UserActionResultCode updateUserAdminStatus(IPendingItemsTracker pendingChangesTracker,
            IAuthenticatedUser authenticatedUser, int adminUserId, boolean isSiteAdmin) {
        // Throws IllegalArgumentException for an unknown user id.
        User user = findUserEntity(adminUserId);
        SiteRole current = user.getSiteRole();
        SiteRole target;
        if (isSiteAdmin) {
            // Viewer and the two explorer roles become SITE_ADMIN_EXPLORER; any other role, null
            // included, becomes SITE_ADMIN_CREATOR. For example, CREATOR gives SITE_ADMIN_CREATOR
            // and VIEWER gives SITE_ADMIN_EXPLORER.
            target = current == SiteRole.EXPLORER || current == SiteRole.EXPLORER_CAN_PUBLISH || current == SiteRole.VIEWER
                ? SiteRole.SITE_ADMIN_EXPLORER : SiteRole.SITE_ADMIN_CREATOR;
            // A user who already holds a site admin role keeps that exact role, so the call below
            // is asked for the role the user already has.
            if (current != null && current.isSiteAdmin()) {
                target = current;
            }
        } else if (current == SiteRole.SITE_ADMIN_CREATOR) {
            target = SiteRole.CREATOR;
        } else if (current == SiteRole.SITE_ADMIN_EXPLORER) {
            target = SiteRole.EXPLORER;
        } else {
            return UserActionResultCode.NO_CHANGE;
        }
        UserActionResultCode result = m_internalUserActions.tryUpdateUserSiteRole(pendingChangesTracker,
            authenticatedUser, user, target, SiteRoleChangeReason.UPDATE_USER_ACTION);
        // An assigned role becomes ADMIN_STATUS_GIVEN or ADMIN_STATUS_REMOVED according to the
        // direction asked, a licence refusal becomes the admin refusal, and every other code
        // passes through.
        if (result == UserActionResultCode.SITE_ROLE_ASSIGNED) {
            return isSiteAdmin ? UserActionResultCode.ADMIN_STATUS_GIVEN : UserActionResultCode.ADMIN_STATUS_REMOVED;
        }
        return result == UserActionResultCode.SITE_ROLE_NOT_CHANGED_INSUFFICIENT_LICENSES
            ? UserActionResultCode.ADMIN_STATUS_NOT_SET_INSUFFICIENT_LICENSES : result;
    }

    @Override
    public void updateUserAdminStatus(IAuthenticatedUser authenticatedUser, int userId, boolean isSiteAdmin) {
        // The result code is dropped in this form, so a licence refusal is not reported to the
        // caller.
        updateUserAdminStatus(tracker(), authenticatedUser, userId, isSiteAdmin);
    }

    /** Unlicenses the holders of seats beyond the licence's capacity (nothing under a core licence). */
    @Override
    public void updateUsersBasedOnCurrentLicenseStatus() {
        m_licensingRoleService.resolveInvalidLicenses(0);
    }

    @Override
    public void unlicenseUsersExceedingSiteQuota(IPendingItemsTracker pendingChangesTracker,
            IAuthenticatedUser authenticatedUser, int siteId) {
        // The tracker is not passed on: the licensing role service receives only the caller and
        // the site id.
        m_licensingRoleService.unlicenseUsersExceedingSiteLicenseCapacity(authenticatedUser, siteId);
    }

    @Override
    public void unlicenseUsersExceedingSiteQuota(IAuthenticatedUser authenticatedUser, int siteId) {
        m_licensingRoleService.unlicenseUsersExceedingSiteLicenseCapacity(authenticatedUser, siteId);
    }

    // ---- sites --------------------------------------------------------------------------------

    /**
     * Gives a new site its All Users group (local domain) and the acting user's own user on it,
     * unlicensed: that user owns the site's default project.
     */
    @Override
    public IUser createInitialSiteUsersAndGroups(IPendingItemsTracker pendingChangesTracker,
            IAuthenticatedUser authenticatedUser, int siteId) {
        // The group is created only when the site has no All Users group id, so a repeated call
        // adds no second group.
        if (m_groupService.getAllUsersGroupId(siteId) == null) {
            // localDomain throws IllegalStateException when no local-family domain row exists.
            Group group = newGroup(GroupService.ALL_USERS_GROUP_NAME, siteId, localDomain().getId());
            m_entityManager.persist(group);
            pendingChangesTracker.scheduleForIndexing(SearchIndexEntityType.GROUP,
                IPendingSearchUpdate.IndexOperation.UPDATE, group.getId());
        }
        // The acting user's own system user; actorSystemUserId throws when the actor has none.
        SystemUser systemUser = m_entityManager.find(SystemUser.class, actorSystemUserId(authenticatedUser));
        // siteUser returns the actor's existing user on the new site or creates an unlicensed one,
        // and either is returned through getUnmodifiableUser.
        return m_internalUserActions.getUnmodifiableUser(siteUser(pendingChangesTracker, authenticatedUser, siteId, systemUser));
    }

    @Override
    public IUser createInitialSiteUsersAndGroups(IAuthenticatedUser authenticatedUser, int siteId) {
        return createInitialSiteUsersAndGroups(tracker(), authenticatedUser, siteId);
    }

    /** Every system administrator gets an (unlicensed) user on the default site where it has none. */
    @Override
    public void ensureExplicitMemberOfDefaultSite(IPendingItemsTracker pendingTracker, IAuthenticatedUser authenticatedUser) {
        // The loop covers every system user whose admin level equals DB_ADMIN_FULL.
        int defaultSiteId = m_siteService.getDefaultSite().getId();
        for (SystemUser admin : systemAdmins()) {
            // siteUser creates a user only where the admin has none on this site, so a repeated
            // run finds the existing users.
            siteUser(pendingTracker, authenticatedUser, defaultSiteId, admin);
        }
    }

    @Override
    public void ensureExplicitMemberOfDefaultSite(IAuthenticatedUser authenticatedUser) {
        ensureExplicitMemberOfDefaultSite(tracker(), authenticatedUser);
    }

    /** A system administrator left without a user on any site gets an (unlicensed) one on the default site. */
    @Override
    public void ensureSystemAdminsHaveSiteMembership(IAuthenticatedUser authenticatedUser) {
        // One tracker serves every admin in the loop.
        IPendingItemsTracker tracker = tracker();
        int defaultSiteId = m_siteService.getDefaultSite().getId();
        for (SystemUser admin : systemAdmins()) {
            // Counts the admin's users on all sites, so only an admin with none anywhere gets a
            // default-site user, while ensureExplicitMemberOfDefaultSite looks at the default site
            // alone.
            Long count = m_entityManager.createQuery("SELECT COUNT(u) FROM User u WHERE u.systemUser.id = ?1", Long.class)
                .setParameter(1, admin.getId())
                .getSingleResult();
            if (count == 0) {
                siteUser(tracker, authenticatedUser, defaultSiteId, admin);
            }
        }
    }

    // ---- deleting -----------------------------------------------------------------------------

    @Override
    public void deleteUserForDeleteSite(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser,
                                        int userId) {
        // A missing user is passed over without an error, so deleting a site can go on over ids
        // already removed.
        IUser user = m_userService.getUserForId(userId);
        if (user != null) {
            // The last argument is true for a system admin or a service process user, and this
            // method makes no other rights check.
            m_userService.reallyActuallyDeleteUser(pendingChangesTracker, user, authenticatedUser.getUser(),
                authenticatedUser.isSystemAdmin() || authenticatedUser instanceof ServiceProcessUser);
        }
    }

    @Override
    public void deleteUserForDeleteSite(IAuthenticatedUser authenticatedUser, int userId) {
        deleteUserForDeleteSite(tracker(), authenticatedUser, userId);
    }

    /** A site or system administrator deletes a user of its site; a system administrator's user needs a system administrator. */
    @Override
    public Set<UserActionResultCode> deleteUser(IPendingItemsTracker pendingChangesTracker,
            IAuthenticatedUser authenticatedUser, int userId) {
        IUser user = m_userService.getUserForId(userId);
        // An unknown user id returns NO_CHANGE rather than throwing.
        if (user == null) {
            return EnumSet.of(UserActionResultCode.NO_CHANGE);
        }
        // Allowed for a system admin, a service process user, or a site admin whose site id equals
        // the target user's; anyone else gets PermissionDeniedException.
        if (!authenticatedUser.isSystemAdmin() && !(authenticatedUser instanceof ServiceProcessUser)
            && !(authenticatedUser.isSiteAdmin() && authenticatedUser.getSiteId() == user.getSiteId())) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only an administrator of the user's site may delete it");
        }
        m_userService.reallyActuallyDeleteUser(pendingChangesTracker, user, authenticatedUser.getUser(),
            authenticatedUser.isSystemAdmin() || authenticatedUser instanceof ServiceProcessUser);
        // SITE_USER_DELETED is reported whenever the delete call returns without throwing.
        return EnumSet.of(UserActionResultCode.SITE_USER_DELETED);
    }

    @Override
    public Set<UserActionResultCode> deleteUser(IAuthenticatedUser authenticatedUser, int userId) {
        return deleteUser(tracker(), authenticatedUser, userId);
    }

    /** Deletes the group and its memberships; the All Users group stays. */
    @Override
    public void deleteGroupInternal(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser,
                                    int groupId) {
        Group group = m_entityManager.find(Group.class, groupId);
        // An unknown group returns quietly.
        if (group == null) {
            return;
        }
        // The memberships are deleted first, by the group's site and id, and then the group row.
        m_groupUserDao.deleteByGroup(group.getSiteId(), groupId);
        m_entityManager.remove(group);
        // Scheduled with the id passed in, which is still known after the entity is removed.
        pendingChangesTracker.scheduleForIndexing(SearchIndexEntityType.GROUP, IPendingSearchUpdate.IndexOperation.DELETE,
            groupId);
    }

    @Override
    public void deleteGroupInternal(IAuthenticatedUser authenticatedUser, int groupId) {
        deleteGroupInternal(tracker(), authenticatedUser, groupId);
    }

    @Override
    public void deleteGroup(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, int groupId) {
        Group group = m_entityManager.find(Group.class, groupId);
        // An unknown group returns quietly, before any rights check.
        if (group == null) {
            return;
        }
        // A system admin may delete any group; a site admin only a group on its own site.
        if (!authenticatedUser.isSystemAdmin() && !(authenticatedUser.isSiteAdmin()
            && authenticatedUser.getSiteId() == group.getSiteId())) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only an administrator of the group's site may delete it");
        }
        // Refused only when the name matches and the id is the site's All Users group id, so
        // another group that shares the name can still be deleted.
        if (GroupService.ALL_USERS_GROUP_NAME.equals(group.getName())
            && Objects.equals(group.getId(), m_groupService.getAllUsersGroupId(group.getSiteId()))) {
            throw new IllegalArgumentException("The All Users group can't be deleted");
        }
        // deleteGroupInternal looks the group up again by id.
        deleteGroupInternal(pendingChangesTracker, authenticatedUser, groupId);
    }

    @Override
    public void deleteGroup(IAuthenticatedUser authenticatedUser, Integer groupId) {
        deleteGroup(tracker(), authenticatedUser, groupId);
    }

    @Override
    public void addUserToGroup(IAuthenticatedUser user, int userId, int groupId) {
        Group group = m_entityManager.find(Group.class, groupId);
        // The group must exist and be on the caller's site; the user id is not checked against the
        // site here.
        if (group == null || group.getSiteId() != user.getSiteId()) {
            throw new IllegalArgumentException("No group " + groupId + " on the site");
        }
        // The membership check turns a repeated add into a no-op.
        if (!m_groupUserDao.isUserMemberOfGroup(user.getSiteId(), userId, groupId)) {
            m_groupUserDao.addUserToGroup(user.getSiteId(), userId, groupId);
        }
    }

    @Override
    public void removeUserFromGroup(IAuthenticatedUser user, int userId, int groupId) {
        // Goes straight to the DAO, with no rights or site check in this method.
        m_groupUserDao.removeUsersFromGroups(Collections.singleton(userId), Collections.singleton(groupId));
    }

    // ---- helpers ------------------------------------------------------------------------------

    private IPendingItemsTracker tracker() {
        // Gives a tracker to each form that is called without one.
        return m_trackerFactory.getPendingItemsTracker();
    }

    /** The system user's user on the actor's site, created unlicensed, its site role given where a licence is free. */
    private IUser initialSiteUser(IPendingItemsTracker tracker, IAuthenticatedUser authenticatedUser, SystemUser systemUser) {
        // Created unlicensed first, so the user row exists even when the role change below is
        // refused.
        User user = m_internalUserActions.createSiteUserUnlicensed(tracker, authenticatedUser,
            authenticatedUser.getSiteId(), systemUser);
        // The result code is ignored: when no licence is free, the user stays unlicensed and is
        // still returned.
        m_internalUserActions.tryUpdateUserSiteRole(tracker, authenticatedUser, user, SiteRole.SITE_ADMIN_CREATOR,
            SiteRoleChangeReason.USER_CREATED);
        return m_internalUserActions.getUnmodifiableUser(user);
    }

    /** The system user's user on the site, created unlicensed when it has none. */
    private User siteUser(IPendingItemsTracker tracker, IAuthenticatedUser authenticatedUser, int siteId,
                          SystemUser systemUser) {
        // Looks up by site and system user; when there are several matches, the first one is used.
        List<User> found = m_entityManager.createQuery(
                "SELECT u FROM User u WHERE u.siteId = ?1 AND u.systemUser.id = ?2", User.class)
            .setParameter(1, siteId)
            .setParameter(2, systemUser.getId())
            .getResultList();
        return found.isEmpty()
            ? m_internalUserActions.createSiteUserUnlicensed(tracker, authenticatedUser, siteId, systemUser)
            : found.get(0);
    }

    private int actorSystemUserId(IAuthenticatedUser authenticatedUser) {
        // Used where the actor's own system user must exist; a null user or a null system user
        // throws IllegalStateException.
        IUser user = authenticatedUser.getUser();
        if (user == null || user.getSystemUser() == null) {
            throw new IllegalStateException("The acting user has no system user");
        }
        return user.getSystemUser().getSystemUserId().getValue();
    }

    private List<SystemUser> systemAdmins() {
        // Matches DB_ADMIN_FULL exactly, so any other admin level is left out.
        return m_entityManager.createQuery("SELECT su FROM SystemUser su WHERE su.adminLevel = ?1", SystemUser.class)
            .setParameter(1, ISystemUser.DB_ADMIN_FULL)
            .getResultList();
    }

    private Domain localDomain() {
        // Ordered by id, so when several local-family domains exist the one with the lowest id is
        // used.
        List<Domain> found = m_entityManager.createQuery(
                "SELECT d FROM Domain d WHERE d.familyName = ?1 ORDER BY d.id", Domain.class)
            .setParameter(1, IDomain.Family.LOCAL.getStrIdentifier())
            .getResultList();
        if (found.isEmpty()) {
            throw new IllegalStateException("The local domain is missing");
        }
        return found.get(0);
    }

    private User findUserEntity(int userId) {
        User user = m_entityManager.find(User.class, userId);
        if (user == null) {
            throw new IllegalArgumentException("No user " + userId);
        }
        return user;
    }

    private static void verifySystemAdmin(IAuthenticatedUser authenticatedUser) {
        // A system admin or a service process user passes; a site admin alone is refused.
        if (!authenticatedUser.isSystemAdmin() && !(authenticatedUser instanceof ServiceProcessUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system administrator may change system administrator status");
        }
    }

    // ---- site users ---------------------------------------------------------------------------

    /** The system administrator's own user on the site (hidden, unlicensed); kept when it is there. */
    @Override
    public IUser createHiddenSiteUserForSystemAdmin(IPendingItemsTracker iPendingItemsTracker,
            IAuthenticatedUser authenticatedUserResolver, String userName, int systemUserId) {
        SystemUser systemUser = m_entityManager.find(SystemUser.class, systemUserId);
        // The system user must exist and already be a system admin; anything else throws
        // IllegalArgumentException.
        if (systemUser == null || !systemUser.isSystemAdmin()) {
            throw new IllegalArgumentException("No system administrator " + systemUserId);
        }
        // The user goes on the caller's site; an existing user there is returned unchanged.
        return m_internalUserActions.getUnmodifiableUser(siteUser(iPendingItemsTracker, authenticatedUserResolver,
            authenticatedUserResolver.getSiteId(), systemUser));
    }

    @Override
    public IUser createHiddenSiteUserForSystemAdmin(IAuthenticatedUser authenticatedUser, String siteUrlNamespace,
                                                    SystemUserId systemUserId) {
        SystemUser systemUser = m_entityManager.find(SystemUser.class, systemUserId.getValue());
        if (systemUser == null || !systemUser.isSystemAdmin()) {
            throw new IllegalArgumentException("No system administrator " + systemUserId.getValue());
        }
        // The site comes from the URL namespace, whereas the tracker form uses the caller's own
        // site.
        int siteId = m_siteService.getSiteByUrlNamespace(siteUrlNamespace).getId();
        return m_internalUserActions.getUnmodifiableUser(siteUser(tracker(), authenticatedUser, siteId, systemUser));
    }

    /**
     * Creates a local system user and its user on the actor's site. The site role, and system
     * administrator status when asked, go through the licensing role service; the result codes say
     * what was refused.
     */
    @Override
    public IUserOperationResult createLocalUser(IAuthenticatedUser authenticatedUser, String userName, String displayName,
            String email, String encryptedPassword, String keyId, SiteRole siteRole, Boolean admin, Boolean activate) {
        // Rights are checked before the password is decrypted.
        verifySiteAdmin(authenticatedUser);
        IPendingItemsTracker tracker = tracker();
        String password = null;
        // A null or empty encrypted password leaves the password null, and that null is passed on
        // to the creation.
        if (encryptedPassword != null && !encryptedPassword.isEmpty()) {
            try {
                password = m_encryptionService.decrypt(encryptedPassword, keyId, false);
            } catch (MissingDataException e) {
                throw new IllegalArgumentException("The password can't be decrypted", e);
            }
        }
        // Starts with SYSTEM_USER_CREATED; addUserToSite adds its own codes to this same set.
        EnumSet<UserActionResultCode> results = EnumSet.of(UserActionResultCode.SYSTEM_USER_CREATED);
        SystemUser systemUser = m_internalUserActions.createSystemUserWithDomain(tracker, authenticatedUser, null,
            userName, displayName, email, null, password);
        // Only an explicit FALSE marks the user unverified; null keeps the state that the creation
        // set.
        if (Boolean.FALSE.equals(activate)) {
            systemUser.setStateName(ISystemUser.State.unverified.name());
        }
        User user = m_internalUserActions.addUserToSite(tracker, authenticatedUser, systemUser,
            siteRole == null ? SiteRole.UNLICENSED : siteRole, null, results);
        if (Boolean.TRUE.equals(admin)) {
            // The promotion result, including a licence refusal, is added to the codes rather than
            // thrown.
            results.add(m_internalUserActions.tryPromoteUserToSystemAdmin(tracker, authenticatedUser, systemUser));
        }
        // UserOperationResult keeps the codes as their int values.
        return new UserOperationResult(m_internalUserActions.getUnmodifiableUser(user), results);
    }

    /** Adds the user (by name or LUID, an existing system user) to the actor's site with the role, licence permitting. */
    @Override
    public IUserOperationResult addUserToSite(IAuthenticatedUser authenticatedUser, String userNameOrLuid, SiteRole siteRole) {
        verifySiteAdmin(authenticatedUser);
        // The name match ignores case; when several system users match, the one with the lowest id
        // is used.
        List<SystemUser> found = m_entityManager.createQuery(
                "SELECT su FROM SystemUser su WHERE LOWER(su.name) = LOWER(?1) ORDER BY su.id", SystemUser.class)
            .setParameter(1, userNameOrLuid)
            .getResultList();
        SystemUser systemUser;
        if (!found.isEmpty()) {
            systemUser = found.get(0);
        } else {
            // The string is tried as a LUID only when no name matches, so a name that equals some
            // user's LUID takes precedence.
            List<User> byLuid = m_entityManager.createQuery("SELECT u FROM User u WHERE u.luid = ?1", User.class)
                .setParameter(1, userNameOrLuid)
                .getResultList();
            if (byLuid.isEmpty()) {
                throw new IllegalArgumentException("No user " + userNameOrLuid);
            }
            // A LUID belongs to a site user; it is that user's system user that gets added to the
            // actor's site.
            systemUser = byLuid.get(0).getSystemUser();
        }
        EnumSet<UserActionResultCode> results = EnumSet.noneOf(UserActionResultCode.class);
        // The role is passed as given; unlike createLocalUser, there is no UNLICENSED fallback for
        // null here.
        User user = m_internalUserActions.addUserToSite(tracker(), authenticatedUser, systemUser, siteRole, null, results);
        return new UserOperationResult(m_internalUserActions.getUnmodifiableUser(user), results);
    }

    @Override
    public UserActionResultCode updateUserSiteRole(IAuthenticatedUser authenticatedUser, Integer userId, SiteRole siteRole) {
        verifySiteAdmin(authenticatedUser);
        User user = findUserEntity(userId);
        // A site admin may change only users on its own site; a system admin or a service process
        // user may change users on any site.
        if (!authenticatedUser.isSystemAdmin() && !(authenticatedUser instanceof ServiceProcessUser)
            && authenticatedUser.getSiteId() != user.getSiteId()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "The user is on another site");
        }
        // The result code is returned as is, so a licence refusal reaches the caller as a code,
        // not an exception.
        return m_internalUserActions.tryUpdateUserSiteRole(tracker(), authenticatedUser, user, siteRole,
            SiteRoleChangeReason.UPDATE_USER_ACTION);
    }

    @Override
    public void updateUserFriendlyName(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, String friendlyName) {
        // controllableSystemUser checks that the user exists and that the caller may change it
        // before the setter runs.
        SystemUser systemUser = controllableSystemUser(authenticatedUser, systemUserId);
        systemUser.setFriendlyName(friendlyName);
        saveSystemUser(systemUser);
    }

    @Override
    public void updateUserEmail(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, String email) {
        SystemUser systemUser = controllableSystemUser(authenticatedUser, systemUserId);
        systemUser.setEmail(email);
        saveSystemUser(systemUser);
    }

    @Override
    public void updateUserState(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, ISystemUser.State state) {
        SystemUser systemUser = controllableSystemUser(authenticatedUser, systemUserId);
        // Stored as the enum's name.
        systemUser.setStateName(state.name());
        saveSystemUser(systemUser);
    }

    /** Deletes the system user's users on every site, then the system user; a system administrator may. */
    @Override
    public Set<UserActionResultCode> deleteSystemUser(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId) {
        // Only a system admin or a service process user gets past this line, which is why the
        // delete calls below pass true.
        verifySystemAdmin(authenticatedUser);
        IPendingItemsTracker tracker = tracker();
        SystemUser systemUser = m_entityManager.find(SystemUser.class, systemUserId.getValue());
        if (systemUser == null) {
            // An unknown id returns NO_CHANGE.
            return EnumSet.of(UserActionResultCode.NO_CHANGE);
        }
        EnumSet<UserActionResultCode> results = EnumSet.noneOf(UserActionResultCode.class);
        // Each site user of the system user is deleted first, one SITE_USER_DELETED per user, and
        // the system user row is removed after them.
        for (Integer userId : m_entityManager.createQuery("SELECT u.id FROM User u WHERE u.systemUser.id = ?1", Integer.class)
                .setParameter(1, systemUser.getId()).getResultList()) {
            m_userService.reallyActuallyDeleteUser(tracker, m_userService.getUserForId(userId), authenticatedUser.getUser(), true);
            results.add(UserActionResultCode.SITE_USER_DELETED);
        }
        m_entityManager.remove(systemUser);
        tracker.scheduleForIndexing(SearchIndexEntityType.SYSTEM_USER, IPendingSearchUpdate.IndexOperation.DELETE,
            systemUserId.getValue());
        results.add(UserActionResultCode.SYSTEM_USER_DELETED);
        return results;
    }

    // ---- groups -------------------------------------------------------------------------------

    /** A local group on the actor's site; its name must be free there. No licence is given here. */
    @Override
    public IGroup createLocalGroup(IAuthenticatedUser authenticatedUser, String groupName, SiteRole minimumSiteRole,
                                   GrantLicenseMode grantLicenseMode) {
        verifySiteAdmin(authenticatedUser);
        // Blank or whitespace-only names are refused, and the trimmed name is used from here on.
        if (groupName == null || groupName.trim().isEmpty()) {
            throw new IllegalArgumentException("A group needs a name");
        }
        Domain local = localDomain();
        // Counts groups with the same name, ignoring case, on the caller's site in the local
        // domain; any match refuses the name, so an existing "Sales" blocks "sales".
        Long same = m_entityManager.createQuery(
                "SELECT COUNT(g) FROM UserGroup g WHERE g.siteId = ?1 AND g.domainId = ?2 AND LOWER(g.name) = LOWER(?3)",
                Long.class)
            .setParameter(1, authenticatedUser.getSiteId())
            .setParameter(2, local.getId())
            .setParameter(3, groupName.trim())
            .getSingleResult();
        if (same > 0) {
            throw new IllegalArgumentException("A group named " + groupName + " is already on the site");
        }
        Group group = newGroup(groupName.trim(), authenticatedUser.getSiteId(), local.getId());
        group.setMinimumSiteRole(minimumSiteRole);
        // A licence mode is stored only with a minimum role; without one it is set to null
        // whatever was passed.
        group.setGrantLicenseMode(minimumSiteRole == null ? null : grantLicenseMode);
        m_entityManager.persist(group);
        tracker().scheduleForIndexing(SearchIndexEntityType.GROUP, IPendingSearchUpdate.IndexOperation.UPDATE, group.getId());
        // Returns the group as the group service reads it back for the caller.
        return m_groupService.getGroupById(authenticatedUser, group.getId());
    }

    @Override
    public void updateGroupName(IAuthenticatedUser authenticatedUser, int groupId, String groupName) {
        // siteGroup checks the caller's rights and that the group is on the caller's site (a
        // system admin may name any group).
        Group group = siteGroup(authenticatedUser, groupId);
        // The name is checked after the rights and the group.
        if (groupName == null || groupName.trim().isEmpty()) {
            throw new IllegalArgumentException("A group needs a name");
        }
        group.setName(groupName.trim());
        // updatedAt is set on every rename, even when the name is unchanged.
        group.setUpdatedAt(new Date());
        m_entityManager.merge(group);
        tracker().scheduleForIndexing(SearchIndexEntityType.GROUP, IPendingSearchUpdate.IndexOperation.UPDATE, groupId);
    }

    /**
     * Sets the group's minimum site role and licence mode. In the on-sync mode the members get the
     * role now, each through the licensing role service (refused where no licence is free).
     */
    @Override
    public void updateGroupMinimumSiteRole(IAuthenticatedUser authenticatedUser, int groupId, SiteRole minimumSiteRole,
                                           GrantLicenseMode grantLicenseMode) {
        Group group = siteGroup(authenticatedUser, groupId);
        group.setMinimumSiteRole(minimumSiteRole);
        // Same rule as at creation: without a minimum role the licence mode is cleared.
        group.setGrantLicenseMode(minimumSiteRole == null ? null : grantLicenseMode);
        group.setUpdatedAt(new Date());
        m_entityManager.merge(group);
        IPendingItemsTracker tracker = tracker();
        tracker.scheduleForIndexing(SearchIndexEntityType.GROUP, IPendingSearchUpdate.IndexOperation.UPDATE, groupId);
        // Members are raised only when there is a minimum role and the mode is ON_SYNC; otherwise
        // only the group row changes.
        if (minimumSiteRole != null && grantLicenseMode == GrantLicenseMode.ON_SYNC) {
            for (Integer userId : m_groupUserDao.getUserIdsOfGroupMembers(group.getSiteId(), groupId)) {
                User user = m_entityManager.find(User.class, userId);
                // A member whose role is already gte the minimum is left alone, a null role counts
                // as below it, and ids with no user row are skipped.
                if (user != null && (user.getSiteRole() == null || !user.getSiteRole().gte(minimumSiteRole))) {
                    // Each result is ignored, so members beyond the free licences keep their old
                    // role while the others are raised.
                    m_internalUserActions.tryUpdateUserSiteRole(tracker, authenticatedUser, user, minimumSiteRole,
                        SiteRoleChangeReason.UPDATE_USER_ACTION);
                }
            }
        }
    }

    @Override
    public void updateGroupsMinimumSiteRole(IAuthenticatedUser user, int groupId, SiteRole minimumSiteRole,
                                            GrantLicenseMode grantLicenseMode) {
        // The plural form is the same action on one group.
        updateGroupMinimumSiteRole(user, groupId, minimumSiteRole, grantLicenseMode);
    }

    @Override
    public void updateUsersGroupMembership(IAuthenticatedUser authenticatedUser, Set<Integer> userIds,
                                           Set<Integer> groupIdsToAdd, Set<Integer> groupIdsToRemove) {
        // Rights are checked once up front; addUserToGroup then checks that each group is on the
        // caller's site.
        verifySiteAdmin(authenticatedUser);
        if (groupIdsToAdd != null) {
            // Adds every user to every group in the add set; a null add set skips this step.
            for (Integer groupId : groupIdsToAdd) {
                for (Integer userId : userIds) {
                    addUserToGroup(authenticatedUser, userId, groupId);
                }
            }
        }
        // The removals are one DAO call for all users and groups, made after the adds; a null or
        // empty set skips it.
        if (groupIdsToRemove != null && !groupIdsToRemove.isEmpty()) {
            m_groupUserDao.removeUsersFromGroups(userIds, groupIdsToRemove);
        }
    }

    /** The domain's full name for a known domain name or short name; the name itself otherwise. */
    @Override
    public String constructFQDNForKnownDomain(String domainName) {
        // Matches the full or the short name, ignoring case, lowest id first. For example, with a
        // domain named corp.local whose short name is CORP, "corp" returns corp.local; an unknown
        // name comes back unchanged.
        List<Domain> found = m_entityManager.createQuery(
                "SELECT d FROM Domain d WHERE LOWER(d.name) = LOWER(?1) OR LOWER(d.shortName) = LOWER(?1) ORDER BY d.id",
                Domain.class)
            .setParameter(1, domainName)
            .getResultList();
        return found.isEmpty() ? domainName : found.get(0).getName();
    }

    /** A new group row of the site and domain, not yet persisted. */
    private static Group newGroup(String name, int siteId, int domainId) {
        // Gets a fresh random LUID and equal created and updated times; the minimum role and
        // licence mode are left for the caller to set.
        Group group = new Group();
        group.setName(name);
        group.setSiteId(siteId);
        group.setDomainId(domainId);
        group.setLuid(UUID.randomUUID());
        Date now = new Date();
        group.setCreatedAt(now);
        group.setUpdatedAt(now);
        return group;
    }

    private Group siteGroup(IAuthenticatedUser authenticatedUser, int groupId) {
        // Rights are checked before the lookup.
        verifySiteAdmin(authenticatedUser);
        Group group = m_entityManager.find(Group.class, groupId);
        // A missing group and a group on another site give the same error, unless the caller is a
        // system admin.
        if (group == null || (group.getSiteId() != authenticatedUser.getSiteId() && !authenticatedUser.isSystemAdmin())) {
            throw new IllegalArgumentException("No group " + groupId + " on the site");
        }
        return group;
    }

    private SystemUser controllableSystemUser(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId) {
        SystemUser systemUser = m_entityManager.find(SystemUser.class, systemUserId.getValue());
        if (systemUser == null) {
            throw new IllegalArgumentException("No system user " + systemUserId.getValue());
        }
        IUser actor = authenticatedUser.getUser();
        // True when the target is the caller's own system user, which the caller may always
        // change.
        boolean self = actor != null && actor.getSystemUser() != null
            && systemUserId.equals(actor.getSystemUser().getSystemUserId());
        // Otherwise a service process user passes, and anyone else is decided by the user
        // service's isControllableUser.
        if (!self && !(authenticatedUser instanceof ServiceProcessUser)
            && !m_userService.isControllableUser(authenticatedUser, systemUserId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "The calling user may not change this user");
        }
        return systemUser;
    }

    private void saveSystemUser(SystemUser systemUser) {
        // Merged, then scheduled as an index UPDATE of the system user.
        m_entityManager.merge(systemUser);
        tracker().scheduleForIndexing(SearchIndexEntityType.SYSTEM_USER, IPendingSearchUpdate.IndexOperation.UPDATE,
            systemUser.getId());
    }

    private static void verifySiteAdmin(IAuthenticatedUser authenticatedUser) {
        // A system admin, a site admin or a service process user passes.
        if (!authenticatedUser.isSystemAdmin() && !authenticatedUser.isSiteAdmin()
            && !(authenticatedUser instanceof ServiceProcessUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only an administrator may manage users and groups");
        }
    }

    /** The user an action acted on, with the action's result codes. */
    static final class UserOperationResult implements IUserOperationResult {
        private final IUser m_user;
        /**
         * Holds the codes as their int values, in the order the collection gives them; for an
         * EnumSet that is the enum's declaration order.
         */
        private final List<Integer> m_resultCodes = new ArrayList<>();

        UserOperationResult(IUser user, Collection<UserActionResultCode> resultCodes) {
            m_user = user;
            resultCodes.forEach(code -> m_resultCodes.add(code.value));
        }

        @Override
        public IUser getUser() {
            return m_user;
        }

        @Override
        public List<Integer> getResultCodes() {
            return m_resultCodes;
        }
    }

    // ---- the forms with a pending items tracker -------------------------------------------------

    @Override
    public void updateUserFriendlyName(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser,
                                       int userId, String friendlyName) {
        // The tracker is not used. The site user id is turned into its system user, so the change
        // lands on the system user that all its site users share.
        updateUserFriendlyName(authenticatedUser, findUserEntity(userId).getSystemUser().getSystemUserId(), friendlyName);
    }

    @Override
    public void updateUserEmail(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser,
                                int userId, String email) {
        updateUserEmail(authenticatedUser, findUserEntity(userId).getSystemUser().getSystemUserId(), email);
    }

    @Override
    public void updateGroupName(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser,
                                int groupId, String groupName) {
        updateGroupName(authenticatedUser, groupId, groupName);
    }

    @Override
    public IGroup createLocalGroup(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser,
                                   String groupName) {
        // No minimum role and no licence mode.
        return createLocalGroup(authenticatedUser, groupName, null, null);
    }

    @Override
    public void updateUsersGroupMembership(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser,
            Set<Integer> userIds, Set<Integer> groupIdsToAdd, Set<Integer> groupIdsToRemove) {
        updateUsersGroupMembership(authenticatedUser, userIds, groupIdsToAdd, groupIdsToRemove);
    }

    @Override
    public Set<UserActionResultCode> deleteSystemUser(IPendingItemsTracker pendingChangesTracker,
            IAuthenticatedUser authenticatedUser, int systemUserId) {
        // Wraps the int as a SystemUserId for the other form.
        return deleteSystemUser(authenticatedUser, SystemUserId.unsafeFromInt(systemUserId));
    }

    @Override
    public Set<UserActionResultCode> deleteSiteUserOfSystemAdmin(IPendingItemsTracker pendingChangesTracker,
            IAuthenticatedUser authenticatedUser, int userId) {
        // Demands a system admin before the ordinary delete, whose own check a system admin then
        // passes.
        verifySystemAdmin(authenticatedUser);
        return deleteUser(pendingChangesTracker, authenticatedUser, userId);
    }

    // ---- names and passwords ------------------------------------------------------------------

    /** SITE when a user of the actor's site has the name or LUID, SERVER when only a system user has the name, NONE otherwise. */
    @Override
    public UserNameCheckResult checkUserName(IAuthenticatedUser authenticatedUser, String userNameOrLUID) {
        // Looks on the caller's site first, by name ignoring case or by exact LUID; JOIN FETCH
        // loads the system user in the same query for its friendly name.
        List<User> onSite = m_entityManager.createQuery(
                "SELECT u FROM User u JOIN FETCH u.systemUser su WHERE u.siteId = ?1 AND (LOWER(su.name) = LOWER(?2) OR u.luid = ?2)",
                User.class)
            .setParameter(1, authenticatedUser.getSiteId())
            .setParameter(2, userNameOrLUID)
            .getResultList();
        if (!onSite.isEmpty()) {
            return new UserNameCheckResult(UserNameCheckResult.Scope.SITE, onSite.get(0).getSystemUser().getFriendlyName());
        }
        // Then looks anywhere on the server, by name only; LUIDs are not tried at this step.
        List<SystemUser> onServer = m_entityManager.createQuery(
                "SELECT su FROM SystemUser su WHERE LOWER(su.name) = LOWER(?1)", SystemUser.class)
            .setParameter(1, userNameOrLUID)
            .getResultList();
        return onServer.isEmpty() ? new UserNameCheckResult(UserNameCheckResult.Scope.NONE)
            : new UserNameCheckResult(UserNameCheckResult.Scope.SERVER, onServer.get(0).getFriendlyName());
    }

    /** The user changes its own password (the old one must match); an administrator may set another's. */
    @Override
    public void updatePassword(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId,
                               String newEncryptedPassword, String oldEncryptedPassword, String encryptionKeyId) {
        try {
            // A null old password stays null, and setPassword then refuses the change unless an
            // admin is setting someone else's password.
            setPassword(authenticatedUser, systemUserId, oldEncryptedPassword == null ? null
                    : m_encryptionService.decrypt(oldEncryptedPassword, encryptionKeyId, false),
                m_encryptionService.decrypt(newEncryptedPassword, encryptionKeyId, false));
        } catch (MissingDataException e) {
            throw new IllegalArgumentException("The password can't be decrypted", e);
        }
    }

    /** The site user's password: the current one, then the new one twice. */
    @Override
    public void updatePassword(IAuthenticatedUser authenticatedUser, int userId, String password, String newPassword1,
                               String newPassword2) {
        // Checked before any lookup; a null first new password fails the check too.
        if (newPassword1 == null || !newPassword1.equals(newPassword2)) {
            throw new IllegalArgumentException("The new passwords do not match");
        }
        // password is the current one, which setPassword compares with the stored hash.
        setPassword(authenticatedUser, findUserEntity(userId).getSystemUser().getSystemUserId(), password, newPassword1);
    }

    private void setPassword(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, String old, String password) {
        SystemUser systemUser = controllableSystemUser(authenticatedUser, systemUserId);
        // True when the caller is changing its own system user's password.
        boolean own = authenticatedUser.getUser() != null && authenticatedUser.getUser().getSystemUser() != null
            && systemUserId.equals(authenticatedUser.getUser().getSystemUser().getSystemUserId());
        // The old password is needed for one's own password and for any non-admin. For example, a
        // site admin setting another user's password gives none, but setting its own must give the
        // current one.
        if (own || !(authenticatedUser.isSystemAdmin() || authenticatedUser.isSiteAdmin())) {
            // A user without a salt can never pass this check, since there is nothing to compare
            // against.
            if (old == null || systemUser.getSalt() == null
                || !m_encryptionService.verifyPassword(old, systemUser.getSalt(), systemUser.getHashedPassword())) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "The current password does not match");
            }
        }
        // A new salt is made for every change, then the hash of the new password with that salt.
        String salt = m_encryptionService.generateSalt();
        systemUser.setSalt(salt);
        systemUser.setHashedPassword(m_encryptionService.calculatePasswordHash(password, salt));
        saveSystemUser(systemUser);
    }

    /** Deletes the support users (site role SupportUser) of every site. */
    @Override
    public void deleteSupportUsers(IAuthenticatedUser authenticatedUser) {
        verifySystemAdmin(authenticatedUser);
        IPendingItemsTracker tracker = tracker();
        // Finds users by the SUPPORT_USER role id on every site, and deletes each one with the
        // flag set to true.
        for (Integer userId : m_entityManager.createQuery("SELECT u.id FROM User u WHERE u.siteRoleId = ?1", Integer.class)
                .setParameter(1, SiteRole.SUPPORT_USER.getId()).getResultList()) {
            m_userService.reallyActuallyDeleteUser(tracker, m_userService.getUserForId(userId), authenticatedUser.getUser(), true);
        }
    }

    // ---- system users -------------------------------------------------------------------------

    /** A local system user with no site membership; a system administrator may create one. */
    @Override
    public ISystemUserOperationResult createLocalSystemUser(IPendingItemsTracker pendingChangesTracker,
            IAuthenticatedUser authenticatedUser, String userName, String friendlyName, String email, String password,
            String locale) {
        verifySystemAdmin(authenticatedUser);
        SystemUser systemUser = m_internalUserActions.createSystemUserWithDomain(pendingChangesTracker,
            authenticatedUser, null, userName, friendlyName, email, null, password);
        // Reports only SYSTEM_USER_CREATED; no site user is made.
        List<Integer> codes = new ArrayList<>();
        codes.add(UserActionResultCode.SYSTEM_USER_CREATED.value);
        // The result holds the entity that was created, not a copy of it.
        return new ISystemUserOperationResult() {
            @Override
            public ISystemUser getSystemUser() {
                return systemUser;
            }

            @Override
            public List<Integer> getResultCodes() {
                return codes;
            }
        };
    }

    @Override
    public ISystemUserOperationResult createLocalSystemUser(IAuthenticatedUser authenticatedUser, String userName,
            String friendlyName, String email, String encryptedPassword, String encryptionToken) {
        String password;
        try {
            password = m_encryptionService.decrypt(encryptedPassword, encryptionToken, false);
        } catch (MissingDataException e) {
            throw new IllegalArgumentException("The password can't be decrypted", e);
        }
        return createLocalSystemUser(tracker(), authenticatedUser, userName, friendlyName, email, password, null);
    }

    /**
     * Updates the given fields of the user: email and display name, system administrator status and
     * the site role on the named site (both through the licensing role service), the password and the
     * user's authentication setting.
     */
    @Override
    public IUser updateUser(IAuthenticatedUser authenticatedUser, String siteUrlNamespace, SystemUserId systemUserId,
            String email, String friendlyName, Boolean systemAdmin, SiteRole siteRole, String password,
            SiteUserAuthSetting authSetting) {
        // Rights go through controllableSystemUser. A null email or name leaves that field as it
        // is, and so does a null or empty password.
        SystemUser systemUser = controllableSystemUser(authenticatedUser, systemUserId);
        if (email != null) {
            systemUser.setEmail(email);
        }
        if (friendlyName != null) {
            systemUser.setFriendlyName(friendlyName);
        }
        if (password != null && !password.isEmpty()) {
            String salt = m_encryptionService.generateSalt();
            systemUser.setSalt(salt);
            systemUser.setHashedPassword(m_encryptionService.calculatePasswordHash(password, salt));
        }
        // The system user fields are saved before the admin and site role steps, so an exception
        // in those steps rolls these writes back with the transaction.
        saveSystemUser(systemUser);
        if (systemAdmin != null) {
            // Throws InsufficientLicenseException when no licence is free for a grant; removal
            // needs a system admin or service process caller.
            updateSystemUserAdminStatus(authenticatedUser, systemUserId, systemAdmin);
        }
        // Without a namespace, the caller's own site is used.
        int siteId = siteUrlNamespace == null ? authenticatedUser.getSiteId()
            : m_siteService.getSiteByUrlNamespace(siteUrlNamespace).getId();
        List<User> found = m_entityManager.createQuery(
                "SELECT u FROM User u WHERE u.siteId = ?1 AND u.systemUser.id = ?2", User.class)
            .setParameter(1, siteId)
            .setParameter(2, systemUserId.getValue())
            .getResultList();
        // With no user on that site the method returns null after the system user changes are
        // made, and the site role and auth setting are not applied.
        if (found.isEmpty()) {
            return null;
        }
        User user = found.get(0);
        if (siteRole != null) {
            // The role change's result code is not returned.
            m_internalUserActions.tryUpdateUserSiteRole(tracker(), authenticatedUser, user, siteRole,
                SiteRoleChangeReason.UPDATE_USER_ACTION);
        }
        if (authSetting != null) {
            m_siteSAMLConfigurationService.setUserAuthSetting(authenticatedUser, user.getId(), authSetting);
        }
        return m_internalUserActions.getUnmodifiableUser(user);
    }

    // ---- preferences (user_prefs rows, as the system user service reads them) ------------------

    @Override
    public void updateUserLocale(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, String locale) {
        // Prefs are keyed by system user id, so the value applies to the person on every site.
        setPref(m_entityManager, controllableSystemUser(authenticatedUser, systemUserId).getId(), SystemUserService.PREF_LOCALE, locale);
    }

    @Override
    public void updateUserLanguage(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, String language) {
        setPref(m_entityManager, controllableSystemUser(authenticatedUser, systemUserId).getId(), SystemUserService.PREF_LANGUAGE, language);
    }

    @Override
    public void updateUserStartPage(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, String startPage) {
        setPref(m_entityManager, controllableSystemUser(authenticatedUser, systemUserId).getId(), SystemUserService.PREF_START_PAGE,
            startPage);
    }

    @Override
    public void updateUserLocale(IAuthenticatedUser authenticatedUser, int userId, String newLocale) {
        // The site user id is resolved to its system user, which goes through the same rights
        // check as the other form.
        updateUserLocale(authenticatedUser, findUserEntity(userId).getSystemUser().getSystemUserId(), newLocale);
    }

    @Override
    public void updateUserLanguage(IAuthenticatedUser authenticatedUser, int userId, String newLanguage) {
        updateUserLanguage(authenticatedUser, findUserEntity(userId).getSystemUser().getSystemUserId(), newLanguage);
    }

    @Override
    public void updateUserStartPage(IAuthenticatedUser authenticatedUser, int userId, String startPage) {
        updateUserStartPage(authenticatedUser, findUserEntity(userId).getSystemUser().getSystemUserId(), startPage);
    }

    /** The calling user's own display mode. */
    @Override
    public void updateDisplayMode(IAuthenticatedUser authenticatedUser, IUserPref.DisplayMode mode) {
        // The caller's own system user; the mode is stored as its toString.
        setPref(m_entityManager, actorSystemUserId(authenticatedUser), SystemUserService.PREF_DISPLAY_MODE, mode.toString());
    }

    /** The calling user's own time zone; a zone the user set (not found automatically) is marked so. */
    @Override
    public void updateUserLocalTimeZoneData(IAuthenticatedUser authenticatedUser, Integer localTimeZoneOffset,
                                            String localTimeZoneName, boolean isAutomatic) {
        int systemUserId = actorSystemUserId(authenticatedUser);
        // A null offset is stored as null.
        setPref(m_entityManager, systemUserId, SystemUserService.PREF_TIME_ZONE_OFFSET,
            localTimeZoneOffset == null ? null : localTimeZoneOffset.toString());
        setPref(m_entityManager, systemUserId, SystemUserService.PREF_TIME_ZONE_NAME, localTimeZoneName);
        // Stored inverted: true means the user set the zone itself.
        setPref(m_entityManager, systemUserId, SystemUserService.PREF_USER_SET_TIME_ZONE, Boolean.toString(!isAutomatic));
    }

    /** Writes a name/value row of user_prefs (also the user service's writer). */
    public static void setPref(EntityManager entityManager, int systemUserId, String name, String value) {
        // An update that changes no row means the pref is new, so an insert follows; a null value
        // is written as a null value rather than removing the row.
        int changed = entityManager.createNativeQuery("UPDATE user_prefs SET value = ?1 WHERE user_id = ?2 AND name = ?3")
            .setParameter(1, value).setParameter(2, systemUserId).setParameter(3, name).executeUpdate();
        if (changed == 0) {
            entityManager.createNativeQuery("INSERT INTO user_prefs (user_id, name, value) VALUES (?1, ?2, ?3)")
                .setParameter(1, systemUserId).setParameter(2, name).setParameter(3, value).executeUpdate();
        }
    }

    /**
     * Adds the system user to sites (an unlicensed user, then the role through the licensing role
     * service) and removes its users from others; a system administrator may.
     */
    @Override
    public Collection<IUpdateSiteMembershipOperationResult> updateServerUserSiteMembership(
            IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, Map<Integer, SiteRole> addToSiteRoles,
            Set<Integer> removeFromSiteIds) {
        // Only a system admin or a service process user may change server-wide membership.
        verifySystemAdmin(authenticatedUser);
        SystemUser systemUser = m_entityManager.find(SystemUser.class, systemUserId.getValue());
        if (systemUser == null) {
            throw new IllegalArgumentException("No system user " + systemUserId.getValue());
        }
        IPendingItemsTracker tracker = tracker();
        List<IUpdateSiteMembershipOperationResult> results = new ArrayList<>();
        if (addToSiteRoles != null) {
            for (Map.Entry<Integer, SiteRole> entry : addToSiteRoles.entrySet()) {
                List<Integer> codes = new ArrayList<>();
                // Counted before siteUser, so the code can tell a newly made user from one that
                // was already there.
                Long before = m_entityManager.createQuery(
                        "SELECT COUNT(u) FROM User u WHERE u.siteId = ?1 AND u.systemUser.id = ?2", Long.class)
                    .setParameter(1, entry.getKey()).setParameter(2, systemUser.getId()).getSingleResult();
                User user = siteUser(tracker, authenticatedUser, entry.getKey(), systemUser);
                // SITE_USER_CREATED only when the system user had no user on that site before.
                if (before == 0) {
                    codes.add(UserActionResultCode.SITE_USER_CREATED.value);
                }
                // A null role adds no role code: a new user stays unlicensed and an existing one
                // keeps its role.
                if (entry.getValue() != null) {
                    // The reason is USER_CREATED for a new user and UPDATE_USER_ACTION for an
                    // existing one.
                    codes.add(m_internalUserActions.tryUpdateUserSiteRole(tracker, authenticatedUser, user, entry.getValue(),
                        before == 0 ? SiteRoleChangeReason.USER_CREATED : SiteRoleChangeReason.UPDATE_USER_ACTION).value);
                }
                results.add(siteMembershipResult(entry.getKey(), codes));
            }
        }
        if (removeFromSiteIds != null) {
            for (Integer siteId : removeFromSiteIds) {
                List<Integer> codes = new ArrayList<>();
                for (Integer userId : m_entityManager.createQuery(
                        "SELECT u.id FROM User u WHERE u.siteId = ?1 AND u.systemUser.id = ?2", Integer.class)
                        .setParameter(1, siteId).setParameter(2, systemUser.getId()).getResultList()) {
                    m_userService.reallyActuallyDeleteUser(tracker, m_userService.getUserForId(userId),
                        authenticatedUser.getUser(), true);
                    codes.add(UserActionResultCode.SITE_USER_DELETED.value);
                }
                // A site where this system user had no user reports NO_CHANGE.
                results.add(siteMembershipResult(siteId, codes.isEmpty()
                    ? Collections.singletonList(UserActionResultCode.NO_CHANGE.value) : codes));
            }
        }
        return results;
    }

    private static IUpdateSiteMembershipOperationResult siteMembershipResult(int siteId, List<Integer> codes) {
        return new IUpdateSiteMembershipOperationResult() {
            @Override
            public int getSiteId() {
                return siteId;
            }

            @Override
            public List<Integer> getResultCodes() {
                return codes;
            }
        };
    }

    /** The local system user of the name (created with the password when there is none), added to the actor's site with the role. */
    @Override
    public IUserOperationResult createOrAddLocalUser(IAuthenticatedUser authenticatedUser, String userName,
                                                     String password, SiteRole siteRole) {
        verifySiteAdmin(authenticatedUser);
        IPendingItemsTracker tracker = tracker();
        EnumSet<UserActionResultCode> results = EnumSet.noneOf(UserActionResultCode.class);
        // Matches the name ignoring case, in the local domain only; an existing system user keeps
        // its password and the one given is not applied.
        SystemUser systemUser = localSystemUser(userName);
        if (systemUser == null) {
            // The name doubles as the display name, and there is no email.
            systemUser = m_internalUserActions.createSystemUserWithDomain(tracker, authenticatedUser, null, userName,
                userName, null, null, password);
            results.add(UserActionResultCode.SYSTEM_USER_CREATED);
        }
        User user = m_internalUserActions.addUserToSite(tracker, authenticatedUser, systemUser, siteRole, null, results);
        return new UserOperationResult(m_internalUserActions.getUnmodifiableUser(user), results);
    }

    /**
     * A user who signs in through the site's identity provider: a local system user without a
     * password (kept when there is one), added to the actor's site with the role and the setting.
     */
    @Override
    public IUserOperationResult importExternalUser(IAuthenticatedUser authenticatedUser, String userName,
                                                   SiteRole siteRole, SiteUserAuthSetting authSetting) {
        verifySiteAdmin(authenticatedUser);
        IPendingItemsTracker tracker = tracker();
        EnumSet<UserActionResultCode> results = EnumSet.noneOf(UserActionResultCode.class);
        SystemUser systemUser = localSystemUser(userName);
        if (systemUser == null) {
            // A new system user gets no password and takes the name as its display name.
            systemUser = m_internalUserActions.createLocalSystemUserWithoutPassword(tracker, authenticatedUser, userName,
                userName, null);
            results.add(UserActionResultCode.SYSTEM_USER_CREATED);
        }
        User user = m_internalUserActions.addUserToSite(tracker, authenticatedUser, systemUser, siteRole, authSetting,
            results);
        return new UserOperationResult(m_internalUserActions.getUnmodifiableUser(user), results);
    }

    private SystemUser localSystemUser(String userName) {
        List<SystemUser> found = m_entityManager.createQuery(
                "SELECT su FROM SystemUser su WHERE LOWER(su.name) = LOWER(?1) AND su.domain.familyName = ?2", SystemUser.class)
            .setParameter(1, userName)
            .setParameter(2, IDomain.Family.LOCAL.getStrIdentifier())
            .getResultList();
        // With several matches, the first row returned is used.
        return found.isEmpty() ? null : found.get(0);
    }

    // ---- user images (user_images rows, one per system user and image type) -------------------

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class, noRollbackFor = NotFoundException.class)
    public int getUserImageId(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, IUser.ImageType imageType) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Single-id form of the batch lookup. A missing image throws NotFoundException, which
        // noRollbackFor keeps from marking the transaction for rollback.
        Integer imageId = getUserImageIdsForSystemUserIds(authenticatedUser, List.of(systemUserId), imageType).get(systemUserId);
        if (imageId == null) {
            throw new NotFoundException(UserErrorCode.USER_IMAGE_NOT_FOUND, "No image of system user " + systemUserId.getValue());
        }
        return imageId;
    }

    /** The image ids of those of the system users that have an image of the type. */
    @Override
    public Map<SystemUserId, Integer> getUserImageIdsForSystemUserIds(IAuthenticatedUser authenticatedUser, Collection<SystemUserId> systemUserIds, IUser.ImageType imageType) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        Map<SystemUserId, Integer> imageIds = new HashMap<>();
        // An empty input returns an empty map before any visibility check or query.
        if (systemUserIds.isEmpty()) {
            return imageIds;
        }
        // Duplicates are removed so that the count compared in verifyVisibleSystemUsers is not
        // inflated by repeated ids.
        List<Integer> ids = systemUserIds.stream().map(SystemUserId::getValue).distinct().collect(Collectors.toList());
        verifyVisibleSystemUsers(authenticatedUser, ids);
        List<?> rows = m_entityManager.createNativeQuery(
                "SELECT system_user_id, id FROM user_images WHERE image_type = ?1 AND system_user_id IN (?2)")
            .setParameter(1, imageType.name()).setParameter(2, ids).getResultList();
        for (Object row : rows) {
            // Each row is an Object[] of the two selected columns; the numbers are read through
            // Number whatever their JDBC type.
            Object[] columns = (Object[]) row;
            // If a system user has several images of the type, a later row overwrites an earlier
            // one in the map.
            imageIds.put(SystemUserId.unsafeFromInt(((Number) columns[0]).intValue()), ((Number) columns[1]).intValue());
        }
        return imageIds;
    }

    @Override
    public byte[] getUserImageData(IAuthenticatedUser authenticatedUser, Integer userImageId) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // The image is found first and its owner checked after, so an unknown id gives
        // NotFoundException before any visibility check.
        List<?> rows = m_entityManager.createNativeQuery("SELECT system_user_id, data FROM user_images WHERE id = ?1")
            .setParameter(1, userImageId).getResultList();
        if (rows.isEmpty()) {
            throw new NotFoundException(UserErrorCode.USER_IMAGE_NOT_FOUND, "No user image " + userImageId);
        }
        Object[] columns = (Object[]) rows.get(0);
        verifyVisibleSystemUsers(authenticatedUser, List.of(((Number) columns[0]).intValue()));
        return (byte[]) columns[1];
    }

    /** The system user's thumbnail, set by the user or by one who may change the user. */
    @Override
    public void updateUserImageData(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, byte[] imageData) {
        // Rights go through controllableSystemUser; the image is keyed by system user id.
        int id = controllableSystemUser(authenticatedUser, systemUserId).getId();
        // This method writes the THUMBNAIL type only.
        String type = IUser.ImageType.THUMBNAIL.name();
        // Updates the existing row, and when no row changed inserts one with the same timestamps
        // for created and updated.
        int changed = m_entityManager.createNativeQuery(
                "UPDATE user_images SET data = ?1, updated_at = now() WHERE system_user_id = ?2 AND image_type = ?3")
            .setParameter(1, imageData).setParameter(2, id).setParameter(3, type).executeUpdate();
        if (changed == 0) {
            m_entityManager.createNativeQuery("INSERT INTO user_images (system_user_id, image_type, data, created_at, "
                    + "updated_at) VALUES (?1, ?2, ?3, now(), now())")
                .setParameter(1, id).setParameter(2, type).setParameter(3, imageData).executeUpdate();
        }
    }

    /** Users of another site than the caller's are visible to system admins and the server's processes only. */
    private void verifyVisibleSystemUsers(IAuthenticatedUser authenticatedUser, List<Integer> systemUserIds)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // A system admin or a service process user sees every user.
        if (authenticatedUser.isSystemAdmin() || authenticatedUser.isServiceProcessUser()) {
            return;
        }
        // Gets the distinct ids that have a user on the caller's site; fewer rows than ids means
        // at least one is elsewhere. For example, ids [3, 7] with only 3 on the site give one row,
        // fewer than two, so this throws.
        List<?> onSite = m_entityManager.createNativeQuery(
                "SELECT DISTINCT system_user_id FROM users WHERE site_id = ?1 AND system_user_id IN (?2)")
            .setParameter(1, authenticatedUser.getSiteId()).setParameter(2, systemUserIds).getResultList();
        if (onSite.size() < systemUserIds.size()) {
            throw new QueryUserDeniedBecauseOfLimitedUserVisibilityException(
                "A system user is not visible to user " + authenticatedUser.getUserId());
        }
    }

    // ---- not carried out here ----------------------------------------------------------------

    @Override
    public Collection<IIdentityProvider> getRegisteredIdentityProviders() {
        // This and the other methods here that take IUser.SiteRole or need a directory or identity
        // provider registry throw at once and change nothing.
        throw new UnsupportedOperationException("getRegisteredIdentityProviders: no registry of identity providers is available");
    }

    @Override
    public IUserOperationResult createLocalUser(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, String userName, String friendlyName, String email, String password, String locale, IUser.SiteRole siteRole, Boolean grantLicense) {
        throw new UnsupportedOperationException("createLocalUser: the legacy IUser.SiteRole form has no mapping to SiteRole here; use the SiteRole form");
    }

    @Override
    public IUserOperationResult createOrAddLocalUser(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, String userName, IUser.SiteRole siteRole) {
        throw new UnsupportedOperationException("createOrAddLocalUser: the legacy IUser.SiteRole form has no mapping to SiteRole here; use the SiteRole form");
    }

    @Override
    public IUserOperationResult createOrAddLocalUser(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, String userName, String friendlyName, IUser.SiteRole siteRole) {
        throw new UnsupportedOperationException("createOrAddLocalUser: the legacy IUser.SiteRole form has no mapping to SiteRole here; use the SiteRole form");
    }

    @Override
    public ISystemUserOperationResult importSystemUserFromActiveDirectory(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, String userName) {
        throw new UnsupportedOperationException("importSystemUserFromActiveDirectory: no directory (Active Directory/LDAP) connection is available to look users and groups up");
    }

    @Override
    public IUserOperationResult importUserFromActiveDirectory(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, String userName, IUser.SiteRole siteRole, Boolean grantLicenseIfRequired) {
        throw new UnsupportedOperationException("importUserFromActiveDirectory: no directory (Active Directory/LDAP) connection is available to look users and groups up");
    }

    @Override
    public IUserOperationResult importExternalUser(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, String userName, IUser.SiteRole siteRole) {
        throw new UnsupportedOperationException("importExternalUser: no registry of identity providers is available");
    }

    @Override
    public IUserOperationResult importThirdPartyAuthenticatedUser(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser ,String userName , IUser.SiteRole siteRole) {
        throw new UnsupportedOperationException("importThirdPartyAuthenticatedUser: no registry of identity providers is available");
    }

    @Override
    public IUserOperationResult importExternalUser(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, String userName, IUser.SiteRole siteRole, String friendlyName, String email, String locale) {
        throw new UnsupportedOperationException("importExternalUser: no registry of identity providers is available");
    }

    @Override
    public int importUsersFromCsv(IAuthenticatedUser authenticatedUser, File csvUploadFile, SiteUserAuthSetting authSetting, IUser.SiteRole desiredSiteRole, Boolean grantLicenseIfRequired) {
        throw new UnsupportedOperationException("importUsersFromCsv: reading users from CSV files is not written");
    }

    @Override
    public int importSystemUsersFromCsv(IAuthenticatedUser authenticatedUser, File csvUploadFile, Boolean overrideDisplayNameWithCurrentName) {
        throw new UnsupportedOperationException("importSystemUsersFromCsv: reading users from CSV files is not written");
    }

    @Override
    public IUser importInitialUserFromActiveDirectory(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, String userName) {
        throw new UnsupportedOperationException("importInitialUserFromActiveDirectory: no directory (Active Directory/LDAP) connection is available to look users and groups up");
    }

    @Override
    public UserActionResultCode updateUserSiteRole(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, int systemUserId, IUser.SiteRole siteRole) {
        throw new UnsupportedOperationException("updateUserSiteRole: the legacy IUser.SiteRole form has no mapping to SiteRole here; use the SiteRole form");
    }

    @Override
    public void updateGroupMinimumSiteRole(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, int groupId, IUser.SiteRole minimumSiteRole) {
        throw new UnsupportedOperationException("updateGroupMinimumSiteRole: the legacy IUser.SiteRole form has no mapping to SiteRole here; use the SiteRole form");
    }

    @Override
    public Collection<IUpdateSiteMembershipOperationResult> updateServerUserSiteMembership( IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, int siteId, Map<Integer, IUser.SiteRole> newSiteRolesByUserId, Set<Integer> userIdsToRemoveMembership) {
        throw new UnsupportedOperationException("updateServerUserSiteMembership: the legacy IUser.SiteRole form has no mapping to SiteRole here; use the SiteRole form");
    }

    @Override
    public IUserOperationResult addUserToSite(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, String userNameOrLUID, IUser.SiteRole siteRole) {
        throw new UnsupportedOperationException("addUserToSite: the legacy IUser.SiteRole form has no mapping to SiteRole here; use the SiteRole form");
    }

    @Override
    public DeleteUsersFromCsvResult deleteSystemUsersFromCsv(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, File csvUploadFile) throws Exception {
        throw new UnsupportedOperationException("deleteSystemUsersFromCsv: reading users from CSV files is not written");
    }

    @Override
    public DeleteUsersFromCsvResult deleteUsersFromCsv(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, File csvUploadFile) throws Exception {
        throw new UnsupportedOperationException("deleteUsersFromCsv: reading users from CSV files is not written");
    }

    @Override
    public void updateSiteUserDomain(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, int userId, String currentDomain, String currentName, String newDomain, String newName) {
        throw new UnsupportedOperationException("updateSiteUserDomain: no registry of identity providers is available");
    }

    @Override
    public void setGuestUserEnabled(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, boolean enable) {
        // Both enabling and disabling need a system admin or a service process user.
        if (!authenticatedUser.isSystemAdmin() && !(authenticatedUser instanceof ServiceProcessUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system administrator may enable or disable the guest user");
        }
        // Disabling only writes the setting, and any guest rows stay in place.
        if (enable) {
            // the licence must hold a guest user (AdminService.isGuestEnabledOnServer reads both)
            if (!m_serverLicenseService.allowsGuest()) {
                // Refused before any guest row is made.
                throw new InsufficientLicenseException(CommonErrorCode.GUEST_LICENSE_UNAVAILABLE, "The licence holds no guest user");
            }
            // the guest system user of the local domain and its user on the default site (UserService.getGuestUser)
            int siteId = m_siteService.getDefaultSite().getId();
            // Guest rows are made only when the default site has no guest user, and an existing
            // local guest system user is reused.
            if (m_userService.getGuestUser(siteId) == null) {
                SystemUser guest = localSystemUser(SystemUser.GUEST_NAME);
                if (guest == null) {
                    guest = m_internalUserActions.createLocalSystemUserWithoutPassword(pendingChangesTracker,
                        authenticatedUser, SystemUser.GUEST_NAME, "Guest", null);
                }
                // The guest is created unlicensed, and its role is then set directly on the entity
                // rather than through the licensing role service.
                m_internalUserActions.createSiteUserUnlicensed(pendingChangesTracker, authenticatedUser, siteId, guest)
                    .setSiteRole(SiteRole.GUEST);
            }
        }
        // The setting is written last, after the licence check and the guest rows.
        m_globalSettingService.setBoolean(authenticatedUser, GlobalSetting.Setting.ENABLE_GUEST, enable);
    }

    @Override
    public IUser updateUser(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, String userName, int siteId, String friendlyName, String email, Boolean grantLicenseIfRequired, IUser.SiteRole siteRole, String locale) {
        throw new UnsupportedOperationException("updateUser: the legacy IUser.SiteRole form has no mapping to SiteRole here; use the SiteRole form");
    }

    @Override
    public IGroup importActiveDirectoryGroup(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, String domainName, String groupName, IUser.SiteRole groupMinimumSiteRole, Boolean grantLicenseIfRequired, ActiveDirectoryGroupSyncProgressReporter syncProgressReporter) {
        throw new UnsupportedOperationException("importActiveDirectoryGroup: no directory (Active Directory/LDAP) connection is available to look users and groups up");
    }

    @Override
    public void verifyCanSyncActiveDirectoryGroup(IAuthenticatedUser authenticatedUser, Boolean grantLicenseIfRequired, String groupName) {
        // an administrator syncs a site's group (as directoryGroup); the server administrator's level is granted by one
        verifySiteAdmin(authenticatedUser);
        // Granting licences during a sync needs a system admin; any admin passes otherwise.
        if (Boolean.TRUE.equals(grantLicenseIfRequired) && !authenticatedUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a system administrator may " + groupName + " granting the system administrator's level");
        }
    }

    @Override
    public IGroup syncActiveDirectoryGroup(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, String domainName, String groupName, IUser.SiteRole groupMinimumSiteRole, boolean keepSeatWhenLocal, Boolean grantLicenseIfRequired, ActiveDirectoryGroupSyncProgressReporter syncProgressReporter) {
        throw new UnsupportedOperationException("syncActiveDirectoryGroup: no directory (Active Directory/LDAP) connection is available to look users and groups up");
    }

    @Override
    public IUser importInitialUserFromActiveDirectory(IAuthenticatedUser authenticatedUser, String userName) {
        throw new UnsupportedOperationException("importInitialUserFromActiveDirectory: no directory (Active Directory/LDAP) connection is available to look users and groups up");
    }

    @Override
    public IUserOperationResult importUserFromActiveDirectory(IAuthenticatedUser authenticatedUser, String userName, SiteRole siteRole, Boolean grantLicenseIfRequired) {
        verifySiteAdmin(authenticatedUser);
        // A name the directory does not know gives NotFoundException before anything is written.
        ILdapUser ldapUser = m_ldapSearchService.findUser(userName);
        if (ldapUser == null) {
            throw new NotFoundException(CommonErrorCode.AD_USER_NOT_FOUND, "User " + userName + " was not found in the directory");
        }
        EnumSet<UserActionResultCode> results = EnumSet.noneOf(UserActionResultCode.class);
        // A null role becomes UNLICENSED inside directoryUser.
        User user = directoryUser(authenticatedUser, ldapUser, siteRole, results);
        return new UserOperationResult(m_internalUserActions.getUnmodifiableUser(user), results);
    }

    /** The directory user's system user in its domain (created when there is none), on the actor's site with the role, licence permitting. */
    private User directoryUser(IAuthenticatedUser authenticatedUser, ILdapUser ldapUser, SiteRole siteRole,
                               EnumSet<UserActionResultCode> results) {
        IPendingItemsTracker tracker = tracker();
        // The short name is the part before the first dot: corp.local gives corp, and a name
        // without a dot is used whole.
        IDomain domain = m_domainService.findOrCreateDomain(ldapUser.getDomain(), ldapUser.getDomain().split("\\.")[0]);
        // The name match ignores case, within that domain only.
        List<SystemUser> found = m_entityManager.createQuery(
                "SELECT su FROM SystemUser su WHERE LOWER(su.name) = LOWER(?1) AND su.domain.id = ?2", SystemUser.class)
            .setParameter(1, ldapUser.getUsername())
            .setParameter(2, domain.getId())
            .getResultList();
        SystemUser systemUser = found.isEmpty() ? null : found.get(0);
        if (systemUser == null) {
            // No external id and no password; the domain's name is passed so the new system user
            // belongs to it.
            systemUser = m_internalUserActions.createSystemUserWithDomain(tracker, authenticatedUser, domain.getName(),
                ldapUser.getUsername(), ldapUser.getDisplayName(), ldapUser.getEmail(), null, null);
            results.add(UserActionResultCode.SYSTEM_USER_CREATED);
        }
        return m_internalUserActions.addUserToSite(tracker, authenticatedUser, systemUser,
            siteRole == null ? SiteRole.UNLICENSED : siteRole, null, results);
    }

    /**
     * The directory group domain\\name as a group of the actor's site in that domain (made when
     * there is none and create is set), with the minimum site role; its members become the
     * directory group's users, each added to the site with that role, licence permitting.
     */
    private IGroup directoryGroup(IAuthenticatedUser authenticatedUser, String groupName, String domainName,
                                  SiteRole minimumSiteRole, GrantLicenseMode grantLicenseMode, boolean create) {
        verifySiteAdmin(authenticatedUser);
        // Joined with one backslash: domain corp.local and group Sales give corp.local\Sales.
        String searchName = domainName + "\\" + groupName;
        // Checked against the directory before anything is written.
        if (m_ldapSearchService.findGroup(searchName) == null) {
            throw new NotFoundException(CommonErrorCode.AD_GROUP_NOT_FOUND, "Group " + searchName + " was not found on AD");
        }
        IDomain domain = m_domainService.findOrCreateDomain(domainName, domainName.split("\\.")[0]);
        IGroup same = m_groupService.findGroupByNameAndDomain(authenticatedUser, groupName, domain.getName());
        // A sync (create false) needs the group already on the site; an import makes it when
        // missing.
        if (!create && same == null) {
            throw new NotFoundException(CommonErrorCode.GROUP_NOT_FOUND, "No group " + searchName + " on the site");
        }
        Group group = same == null ? newGroup(groupName, authenticatedUser.getSiteId(), domain.getId())
            : m_entityManager.find(Group.class, same.getId());
        group.setMinimumSiteRole(minimumSiteRole);
        group.setGrantLicenseMode(minimumSiteRole == null ? null : grantLicenseMode);
        group.setUpdatedAt(new Date());
        // merge returns the managed instance, which replaces the local reference; the flush then
        // writes the row so its id is there for the membership writes.
        group = m_entityManager.merge(group);
        m_entityManager.flush();
        Set<Integer> members = new HashSet<>();
        // try-with-resources closes the directory result even when a member fails.
        try (ILdapUserIterable ldapUsers = m_ldapSearchService.getUsersOfGroup(searchName)) {
            for (ILdapUser ldapUser : ldapUsers) {
                // Each member goes on the site with the group's minimum role (UNLICENSED when
                // null), and the result codes are discarded.
                User user = directoryUser(authenticatedUser, ldapUser, minimumSiteRole, EnumSet.noneOf(UserActionResultCode.class));
                members.add(user.getId());
                if (!m_groupUserDao.isUserMemberOfGroup(authenticatedUser.getSiteId(), user.getId(), group.getId())) {
                    m_groupUserDao.addUserToGroup(authenticatedUser.getSiteId(), user.getId(), group.getId());
                }
            }
        }
        // Members of the site group that were not in this run's directory list are taken out of
        // the group, but not off the site.
        for (Integer userId : m_entityManager.createQuery("SELECT gu.userId FROM GroupUser gu WHERE gu.groupId = ?1", Integer.class)
                .setParameter(1, group.getId()).getResultList()) {
            if (!members.contains(userId)) {
                m_groupUserDao.removeUsersFromGroups(Collections.singleton(userId), Collections.singleton(group.getId()));
            }
        }
        tracker().scheduleForIndexing(SearchIndexEntityType.GROUP, IPendingSearchUpdate.IndexOperation.UPDATE, group.getId());
        return m_groupService.getGroupById(authenticatedUser, group.getId());
    }

    @Override
    public void updateSiteUserDomain(IAuthenticatedUser authenticatedUser, int userId, String domainName, String domainShortName, String domainFamily, String authUserId) {
        throw new UnsupportedOperationException("updateSiteUserDomain: no registry of identity providers is available");
    }

    @Override
    public void validatePasswordResetTokenString(String tokenString) {
        // Throws LoginFailedException for an unknown or expired token and leaves the token in the
        // map.
        resetTokenUser(tokenString);
    }

    @Override
    public ISystemUserOperationResult importSystemUserFromActiveDirectory(IAuthenticatedUser authenticatedUser, String userName) {
        throw new UnsupportedOperationException("importSystemUserFromActiveDirectory: no directory (Active Directory/LDAP) connection is available to look users and groups up");
    }

    @Override
    public void setGuestUserEnabled(IAuthenticatedUser authenticatedUser, boolean enable) {
        setGuestUserEnabled(tracker(), authenticatedUser, enable);
    }

    @Override
    public IGroup importActiveDirectoryGroup(IAuthenticatedUser authenticatedUser, String groupName, String domainName, SiteRole groupMinimumSiteRole, Boolean grantLicenseIfRequired, GrantLicenseMode grantLicenseMode, ActiveDirectoryGroupSyncProgressReporter syncProgressReporter) {
        return directoryGroup(authenticatedUser, groupName, domainName, groupMinimumSiteRole, grantLicenseMode, true);
    }

    @Override
    public IGroup syncActiveDirectoryGroup(IAuthenticatedUser authenticatedUser, String groupName, String domainName, SiteRole groupMinimumSiteRole, boolean keepSeatWhenLocal, Boolean grantLicenseIfRequired, GrantLicenseMode grantLicenseMode, ActiveDirectoryGroupSyncProgressReporter syncProgressReporter) {
        return directoryGroup(authenticatedUser, groupName, domainName, groupMinimumSiteRole, grantLicenseMode, false);
    }

    /**
     * Mails a local user of that name (with an email address and a site) a token that sets a new password once, within
     * wgserver.password_reset.token_expiry_seconds (3600 when not set); only where wgserver.password_reset.enabled.
     */
    @Override
    public void generatePasswordResetToken(String userName) {
        // Off unless the property is true; a missing property counts as off.
        if (!m_app.getProperty("wgserver.password_reset.enabled", Boolean.class).orElse(false)) {
            throw new ForbiddenOperationException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Password reset is off (wgserver.password_reset.enabled)");
        }
        // Each local system user with that name, matched ignoring case, gets its own token.
        for (SystemUser systemUser : localSystemUsers(userName)) {
            // The lowest-id site user is the mail's recipient; setMaxResults(1) keeps only that
            // one.
            final List<Integer> siteUsers = m_entityManager.createQuery(
                    "SELECT u.id FROM User u WHERE u.systemUser.id = ?1 ORDER BY u.id", Integer.class)
                .setParameter(1, systemUser.getId()).setMaxResults(1).getResultList();
            // Users without an email or without any site user are skipped quietly.
            if (systemUser.getEmail() == null || systemUser.getEmail().isEmpty() || siteUsers.isEmpty()) {
                continue;
            }
            // 32 random bytes from SecureRandom, encoded as URL-safe Base64 without padding, which
            // gives a 43-character token.
            final byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            final String token = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
            // Only the SHA-256 hex of the token is stored as the key, with the system user id and
            // the expiry in epoch ms; when the property is unset the expiry is now plus 3,600,000
            // ms.
            m_passwordResetTokens.put(DigestUtils.sha256Hex(token), new long[] {systemUser.getId(), System.currentTimeMillis()
                + 1000L * m_app.getProperty("wgserver.password_reset.token_expiry_seconds", Integer.class).orElse(3600)});
            final String text = "A new password for " + systemUser.getName() + " can be set with this token: " + token;
            // Addressed to the site user id, with the same text passed as both bodies.
            m_emailService.sendEmail(siteUsers.get(0), "Password reset", text, text);
        }
    }

    @Override
    public void resetPassword(String tokenString, String newEncryptedPassword, String keyId) {
        // Checked before removal, so an expired token stays in the map; a valid one is removed
        // before the new password is set, so it works once.
        final SystemUser systemUser = resetTokenUser(tokenString);
        m_passwordResetTokens.remove(DigestUtils.sha256Hex(tokenString));
        setPassword(systemUser, decrypt(newEncryptedPassword, keyId));
    }

    @Override
    public void updateExpiredPassword(String userName, String newEncryptedPassword, String oldEncryptedPassword, String keyId) {
        // The old password is decrypted once, before the loop.
        final String oldPassword = decrypt(oldEncryptedPassword, keyId);
        for (SystemUser systemUser : localSystemUsers(userName)) {
            boolean right;
            try {
                // A PasswordExpiredException from checkPassword is counted as a match.
                right = m_authenticationService.checkPassword(systemUser, oldPassword);
            } catch (PasswordExpiredException e) {
                right = true;
            }
            // The first local user of the name whose check passes gets the new password, and the
            // rest are not tried.
            if (right) {
                setPassword(systemUser, decrypt(newEncryptedPassword, keyId));
                return;
            }
        }
        // No match, or no local user of that name, gives the same LoginFailedException.
        throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Invalid user name or password");
    }

    @Override
    public java.util.Date getNextPasswordValidationAttemptDate(String userName) {
        // Returns the first non-null date among the local users of the name; null when every one
        // gives null or there are none.
        for (SystemUser systemUser : localSystemUsers(userName)) {
            final Date next = m_authenticationService.nextPasswordValidationAttempt(systemUser.getId());
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /**
     * Sets the site user's authentication setting (the web client's updateUserAuthSettings) when it changes (a user
     * without one has the default, as the CSV imports); then the refresh tokens the system user holds, issued for the
     * sign-in it had, expire now.
     */
    @Override
    public void updateUserTokenExpirationTime(IAuthenticatedUser user, Integer userId, String authSetting) {
        // The string form is parsed into the setting first.
        SiteUserAuthSetting setting = SiteUserAuthSetting.getSiteUserAuthSetting(authSetting);
        User target = findUserEntity(userId);
        // Compared by identity with the setting stored for the user's LUID; an equal setting
        // writes nothing and leaves the tokens alone.
        if (m_siteSAMLConfigurationService.getUserAuthSetting(target.getLuid()) != setting) {
            m_siteSAMLConfigurationService.setUserAuthSetting(user, userId, setting);
            // Only tokens still open (a null or later expiry) are set to expire now, so
            // already-expired tokens keep their time; the update covers all of the system user's
            // tokens.
            m_entityManager.createNativeQuery("UPDATE refresh_tokens SET expires_at = ?1"
                    + " WHERE system_user_id = ?2 AND (expires_at IS NULL OR expires_at > ?1)")
                .setParameter(1, new Date()).setParameter(2, target.getSystemUser().getId()).executeUpdate();
        }
    }

    @Override
    public void forcePasswordUpdate(IAuthenticatedUser user, SystemUserId systemUserId) {
        verifySystemAdmin(user);
        // The flag is kept per system user, by its int id.
        m_authenticationService.setPasswordUpdateRequired(systemUserId.getValue(), true);
    }

    @Override
    public void forcePasswordUpdateOnSiteUser(IAuthenticatedUser user, Integer siteUserId) {
        verifySiteAdmin(user);
        // The site user is mapped to its system user, whose flag every site user of that person
        // shares.
        m_authenticationService.setPasswordUpdateRequired(m_userService.getUserForId(siteUserId).getSystemUser().getId(), true);
    }

    @Override
    public void resetLoginRateLimiting(IAuthenticatedUser user, SystemUserId systemUserId) {
        verifySystemAdmin(user);
        m_authenticationService.resetLoginRateLimiting(systemUserId.getValue());
    }

    @Override
    public void resetLoginRateLimitingOnSiteUser(IAuthenticatedUser user, Integer siteUserId) {
        verifySiteAdmin(user);
        // The same site-user-to-system-user mapping as forcePasswordUpdateOnSiteUser, for the
        // login limits.
        m_authenticationService.resetLoginRateLimiting(m_userService.getUserForId(siteUserId).getSystemUser().getId());
    }

    /** The local system users of that name. */
    private List<SystemUser> localSystemUsers(String userName) {
        return m_entityManager.createQuery(
                "SELECT su FROM SystemUser su WHERE LOWER(su.name) = LOWER(?1) AND su.domain.familyName = ?2", SystemUser.class)
            .setParameter(1, userName).setParameter(2, IDomain.Family.LOCAL.getStrIdentifier()).getResultList();
    }

    /** The system user of an unused, unexpired password reset token. */
    private SystemUser resetTokenUser(String tokenString) {
        // A null token gives the same error as an unknown one.
        final long[] token = tokenString == null ? null : m_passwordResetTokens.get(DigestUtils.sha256Hex(tokenString));
        // token[1] is the expiry in ms; an expiry equal to the current time still passes, since
        // the test is strictly less than.
        if (token == null || token[1] < System.currentTimeMillis()) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Invalid or expired password reset token");
        }
        // token[0] is the system user id, narrowed back to int; the result is null if that row is
        // gone.
        return m_entityManager.find(SystemUser.class, (int) token[0]);
    }

    /** A new password's salted hash; the user need no longer update it, and failed checks are forgotten. */
    private void setPassword(SystemUser systemUser, String password) {
        // Unlike the rights-checked setPassword, this one takes the entity itself and also clears
        // the update-required flag and the login rate limits.
        final String salt = m_encryptionService.generateSalt();
        systemUser.setSalt(salt);
        systemUser.setHashedPassword(m_encryptionService.calculatePasswordHash(password, salt));
        m_entityManager.merge(systemUser);
        m_authenticationService.setPasswordUpdateRequired(systemUser.getId(), false);
        m_authenticationService.resetLoginRateLimiting(systemUser.getId());
    }

    private String decrypt(String encryptedPassword, String keyId) {
        try {
            // The same MissingDataException handling as the inline decrypts above.
            return m_encryptionService.decrypt(encryptedPassword, keyId, false);
        } catch (MissingDataException e) {
            throw new IllegalArgumentException("The password can't be decrypted", e);
        }
    }

    // ---- users from CSV files -----------------------------------------------------------------
    // One user a line: name, password, display name, licence level (Creator, Explorer, Viewer,
    // Unlicensed), administrator level (System, Site, None), publisher (yes/no), email; only the
    // name is needed. Imports and the asynchronous delete run as async jobs, each line in its own
    // transaction: a line that fails is noted on the job and the others go on.

    private static final Logger S_CSV_LOGGER = LoggerFactory.getLogger(UserManagementService.class);

    /**
     * Used by startCsvJob to run the CSV lines as a job.
     */
    @Autowired
    @Lazy
    private IAsyncJobService m_asyncJobService;

    /**
     * Used by deleteCsvUser to find users who own content.
     */
    @Autowired
    @Lazy
    private IContentManagementService m_contentManagementService;

    /** Starts a job that adds the file's users to the actor's site (a site role given overrides the file's). */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public int importUsersFromCsv(IAuthenticatedUser authenticatedUser, File csvUploadFile, SiteUserAuthSetting authSetting,
            SiteRole desiredSiteRole, Boolean grantLicenseIfRequired, ILanguageCode languageCode) {
        // NOT_SUPPORTED runs this outside a transaction; rights are checked now, while the lines
        // run later in the job.
        verifySiteAdmin(authenticatedUser);
        // importCsvUser returns the system user to promote, or null, and promoteCsvUser acts only
        // on a non-null one.
        return startCsvJob(authenticatedUser, IAsyncJob.Type.IMPORT_USERS, csvUploadFile,
            line -> promoteCsvUser(authenticatedUser, importCsvUser(authenticatedUser, line, authSetting, desiredSiteRole, true, grantLicenseIfRequired)));
    }

    /** Starts a job that adds the file's users to the server (system users; system administrators when asked). */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public int importSystemUsersFromCsv(IAuthenticatedUser authenticatedUser, File csvUploadFile, Boolean systemAdmin,
            ILanguageCode languageCode) {
        verifySystemAdmin(authenticatedUser);
        // toSite is false, so only system users are made; systemAdmin asks for a promotion on
        // every line.
        return startCsvJob(authenticatedUser, IAsyncJob.Type.IMPORT_SERVER_USERS, csvUploadFile,
            line -> promoteCsvUser(authenticatedUser, importCsvUser(authenticatedUser, line, null, null, false, systemAdmin)));
    }

    /** Starts a job that removes the file's users from the actor's site. */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public int deleteUsersFromCsvAsync(IAuthenticatedUser authenticatedUser, File csvUploadFile, ILanguageCode languageCode) {
        verifySiteAdmin(authenticatedUser);
        return startCsvJob(authenticatedUser, IAsyncJob.Type.DELETE_USERS, csvUploadFile, line -> {
            // Only column 0 is read for a delete.
            String outcome = deleteCsvUser(authenticatedUser, csvColumn(line, 0), false);
            // Any outcome other than deleted is thrown, so the job records it as a failed line
            // with the outcome and the name.
            if (!DELETED.equals(outcome)) {
                throw new IllegalArgumentException(outcome + ": " + csvColumn(line, 0));
            }
        });
    }

    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public DeleteUsersFromCsvResult deleteUsersFromCsv(IAuthenticatedUser authenticatedUser, File csvUploadFile)
            throws Exception {
        verifySiteAdmin(authenticatedUser);
        // Runs line by line straight away and returns the counts, unlike the async form.
        return deleteCsvUsers(authenticatedUser, csvUploadFile, false);
    }

    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public DeleteUsersFromCsvResult deleteSystemUsersFromCsv(IAuthenticatedUser authenticatedUser, File csvUploadFile)
            throws Exception {
        verifySystemAdmin(authenticatedUser);
        return deleteCsvUsers(authenticatedUser, csvUploadFile, true);
    }

    /**
     * One line of an import: the local system user of the name (created with the line's password,
     * display name and email when there is none), with its user on the actor's site when toSite,
     * given the site role (the line's unless one is given) as far as the licence allows. Returns the
     * system user when the line's System administrator level (or systemAdmin) asks a system
     * administrator of a system administrator, else null.
     */
    public SystemUser importCsvUser(IAuthenticatedUser authenticatedUser, String[] line, SiteUserAuthSetting authSetting,
            SiteRole desiredSiteRole, boolean toSite, Boolean systemAdmin) {
        // Column 0 is the name; an empty or blank name fails the line.
        String name = csvColumn(line, 0);
        if (name == null) {
            throw new IllegalArgumentException("The user name is empty");
        }
        String adminLevel = csvColumn(line, 4);
        // A role given by the caller overrides the file; otherwise columns 3, 4 and 5 decide it.
        // For example, Creator, Site and a blank column give SITE_ADMIN_CREATOR.
        SiteRole siteRole = desiredSiteRole != null ? desiredSiteRole : csvSiteRole(csvColumn(line, 3), adminLevel, csvColumn(line, 5));
        IPendingItemsTracker tracker = tracker();
        SystemUser systemUser = localSystemUser(name);
        // An existing local user of the name keeps its password, display name and email; the
        // line's values are used only on creation.
        if (systemUser == null) {
            String displayName = csvColumn(line, 2);
            // A missing display name falls back to the name; column 6 is the email and column 1
            // the password, and either may be null.
            systemUser = m_internalUserActions.createSystemUserWithDomain(tracker, authenticatedUser, null, name,
                displayName == null ? name : displayName, csvColumn(line, 6), null, csvColumn(line, 1));
        }
        // The result codes of addUserToSite are dropped for CSV lines.
        if (toSite) {
            // the server's default setting is what a user has without one: only another one is written (site SAML)
            m_internalUserActions.addUserToSite(tracker, authenticatedUser, systemUser, siteRole,
                authSetting == SiteUserAuthSetting.DEFAULT ? null : authSetting, EnumSet.noneOf(UserActionResultCode.class));
        }
        // Promotion is asked for by the systemAdmin flag or by column 4 equal to system, but only
        // a system admin caller gets a non-null result; for other callers the request is dropped
        // without an error.
        boolean promote = Boolean.TRUE.equals(systemAdmin) || "system".equalsIgnoreCase(adminLevel);
        return promote && authenticatedUser.isSystemAdmin() ? systemUser : null;
    }

    /** Makes the imported user a system administrator, in a transaction of its own: the licence may refuse. */
    public void promoteCsvUser(IAuthenticatedUser authenticatedUser, SystemUser systemUser) {
        if (systemUser != null) {
            // A null system user, meaning no promotion was asked or allowed, does nothing.
            m_internalUserActions.promoteUserToSystemAdmin(tracker(), authenticatedUser, systemUser);
        }
    }

    /**
     * Outcome strings of deleteCsvUser: the async delete compares against DELETED, and
     * deleteCsvUsers sorts the others by UNKNOWN.
     */
    private static final String DELETED = "deleted";
    private static final String UNKNOWN = "unknown user";
    private static final String OWNS_CONTENT = "unlicensed rather than deleted (owns content)";

    /**
     * One line of a delete: the user of the actor's site (every user of the system user, then the
     * system user, when system), unlicensed rather than deleted where it owns content.
     */
    public String deleteCsvUser(IAuthenticatedUser authenticatedUser, String name, boolean system) {
        // In system mode, every user across sites whose system user has the name, ignoring case,
        // lowest id first; otherwise only the caller's site user that findUser gives, or none.
        List<User> users = name == null ? Collections.emptyList() : system
            ? m_entityManager.createQuery("SELECT u FROM User u WHERE LOWER(u.systemUser.name) = LOWER(?1) ORDER BY u.id", User.class)
                .setParameter(1, name).getResultList()
            : Optional.ofNullable(m_internalUserActions.findUser(authenticatedUser, name)).map(Collections::singletonList)
                .orElse(Collections.emptyList());
        // The local system user is looked up only in system mode; a system user of another domain
        // is reached through its users but not here.
        SystemUser systemUser = system && name != null ? localSystemUser(name) : null;
        // Neither a site user nor a system user means an unknown user.
        if (users.isEmpty() && systemUser == null) {
            return UNKNOWN;
        }
        boolean ownsContent = false;
        // Each user that owns content loses its licence, and if any does, nothing at all is
        // deleted for this name.
        for (User user : users) {
            if (m_contentManagementService.doesUserOwnContent(authenticatedUser, user.getId())) {
                m_userService.deactivateUserLicense(m_internalUserActions.getUnmodifiableUser(user), authenticatedUser.getUser());
                ownsContent = true;
            }
        }
        if (ownsContent) {
            return OWNS_CONTENT;
        }
        // With a local system user, system mode deletes through deleteSystemUser, which removes
        // its site users too; otherwise, system mode included, each found user is deleted on its
        // own.
        if (system && systemUser != null) {
            deleteSystemUser(authenticatedUser, systemUser.getSystemUserId());
        } else {
            for (User user : users) {
                deleteUser(authenticatedUser, user.getId());
            }
        }
        return DELETED;
    }

    private DeleteUsersFromCsvResult deleteCsvUsers(IAuthenticatedUser authenticatedUser, File csvUploadFile, boolean system)
            throws IOException {
        DeleteUsersFromCsvResult result = new DeleteUsersFromCsvResult();
        // The whole file is read up front, and an I/O error propagates as IOException.
        for (String[] line : readCsv(csvUploadFile)) {
            // Every line readCsv kept is counted; a line with an empty name counts as skipped.
            result.processedLineCount++;
            String name = csvColumn(line, 0);
            if (name == null) {
                result.skippedLineCount++;
                continue;
            }
            try {
                String outcome = deleteCsvUser(authenticatedUser, name, system);
                // Anything other than deleted goes into the unknown list or the content-owning
                // list, by outcome.
                if (DELETED.equals(outcome)) {
                    result.deletedUsers++;
                } else {
                    (UNKNOWN.equals(outcome) ? result.unknownUsers : result.contentOwningUsers).add(name);
                }
            } catch (RuntimeException e) {
                // A runtime failure marks only this name as an error, and the loop moves on.
                S_CSV_LOGGER.warn("User {} of the CSV file could not be deleted", name, e);
                result.errorUsers.add(name);
            }
        }
        return result;
    }

    /** Reads the file (then removes it: the callers leave their temporary copy to this) and starts the job over its lines. */
    private int startCsvJob(IAuthenticatedUser authenticatedUser, IAsyncJob.Type type, File csvUploadFile,
            Consumer<String[]> lineAction) {
        List<String[]> lines;
        try {
            // The file is deleted in finally, whether or not the read worked and before the job
            // starts; a read failure becomes IllegalArgumentException.
            lines = readCsv(csvUploadFile);
        } catch (IOException e) {
            throw new IllegalArgumentException("The CSV file can't be read", e);
        } finally {
            csvUploadFile.delete();
        }
        // The worker holds the lines read into memory, so the job does not need the deleted file.
        return m_asyncJobService.start(authenticatedUser, new IAsyncWorker() {
            @Override
            public void execute(IJobProgressHandler progress) {
                int failed = 0;
                for (int i = 0; i < lines.size(); i++) {
                    try {
                        // A RuntimeException on a line is counted and noted with its 1-based line
                        // number, and the loop goes on.
                        lineAction.accept(lines.get(i));
                    } catch (RuntimeException e) {
                        failed++;
                        S_CSV_LOGGER.warn("Line {} of the CSV file failed", i + 1, e);
                        progress.addNote("Line %d: %s", i + 1, e.getMessage());
                    }
                    // The percentage done, by integer division: 3 lines give 33, 66 and 100.
                    progress.setProgress((i + 1) * 100 / lines.size());
                }
                // The summary note, for example "8 of 10 line(s) done" for 10 lines with 2
                // failures.
                progress.addNote("%d of %d line(s) done", lines.size() - failed, lines.size());
            }

            @Override
            public IAsyncJob.Type getType() {
                return type;
            }
        });
    }

    private static List<String[]> readCsv(File csvFile) throws IOException {
        // opencsv reader over a UTF-8 file reader, with a comma separator and double-quote
        // quoting; try-with-resources closes it.
        try (CSVReader reader = new CSVReader(FileUtil.newUTF8FileReader(csvFile), ',', '"', '\b')) {
            List<String[]> lines = new ArrayList<>();
            for (String[] line = reader.readNext(); line != null; line = reader.readNext()) {
                // Drops lines that are a single blank field, which is how an empty line reads; a
                // line of several fields is kept even when all of them are blank.
                if (line.length > 1 || !line[0].trim().isEmpty()) {
                    lines.add(line);
                }
            }
            return lines;
        }
    }

    private static String csvColumn(String[] line, int index) {
        // Out-of-range columns and blank cells both come back as null, and values are trimmed, so
        // " Bob " gives "Bob".
        String value = index < line.length ? line[index].trim() : "";
        return value.isEmpty() ? null : value;
    }

    /** The site role of a line's licence level, administrator level and publisher column; none given: Unlicensed. */
    private static SiteRole csvSiteRole(String licenceLevel, String adminLevel, String publisher) {
        // Any column 4 value other than none, in any case, makes the user an admin; null means not
        // an admin.
        boolean admin = adminLevel != null && !"none".equalsIgnoreCase(adminLevel);
        // Beyond none, only system and site are accepted; anything else fails the line.
        if (admin && !"system".equalsIgnoreCase(adminLevel) && !"site".equalsIgnoreCase(adminLevel)) {
            throw new IllegalArgumentException("Unknown administrator level " + adminLevel);
        }
        // No licence level, or Unlicensed, gives SITE_ADMIN_EXPLORER to an admin and UNLICENSED to
        // anyone else.
        if (licenceLevel == null || "unlicensed".equalsIgnoreCase(licenceLevel)) {
            return admin ? SiteRole.SITE_ADMIN_EXPLORER : SiteRole.UNLICENSED;
        }
        // Matched in lower case. System and site admin levels give the same site role here, since
        // promotion is handled by promoteCsvUser.
        switch (licenceLevel.toLowerCase()) {
            case "creator":
                return admin ? SiteRole.SITE_ADMIN_CREATOR : SiteRole.CREATOR;
            case "explorer":
                // A publisher value of yes or true, in any case, matters only for a non-admin
                // explorer.
                return admin ? SiteRole.SITE_ADMIN_EXPLORER
                    : "yes".equalsIgnoreCase(publisher) || "true".equalsIgnoreCase(publisher) ? SiteRole.EXPLORER_CAN_PUBLISH : SiteRole.EXPLORER;
            case "viewer":
                return admin ? SiteRole.SITE_ADMIN_EXPLORER : SiteRole.VIEWER;
            default:
                // An unknown level throws, which fails the line.
                throw new IllegalArgumentException("Unknown licence level " + licenceLevel);
        }
    }
}
