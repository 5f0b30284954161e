package com.elverel.domain.user.service;

import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.licensing.LicenseRoleType;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomain;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SiteRoleChangeReason;
import com.elverel.domain.user.UserActionResultCode;
import com.elverel.domain.user.audit.IUserAuditingServiceRefactored;
import com.elverel.domain.user.auth.IEncryptionService;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.auth.identity.exception.DuplicateSystemUserException;
import com.elverel.domain.user.auth.identity.service.SystemUserIdentityService;
import com.elverel.domain.user.dao.IGroupUserDao;
import com.elverel.domain.user.entity.Domain;
import com.elverel.domain.user.entity.SystemUser;
import com.elverel.domain.user.entity.User;
import com.elverel.domain.user.exceptions.InsufficientLicenseException;
import com.elverel.domain.user.exceptions.errorcodes.UserErrorCode;
import com.elverel.domain.user.service.impl.UserActionParams;
import com.elverel.domain.user.service.observers.UserChangeMetadata;
import com.elverel.domain.user.service.observers.UserChangesObservationSupport;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The steps of the user actions (import, create, update of system and site users) on the
 * repository's entities. The callers check that the actor may perform the action; the steps that
 * consume a licence (a licensed site role, system administrator status) ask the licensing role
 * service and are refused when it has no capacity.
 */
@Component
public class InternalUserActions {

    private static final String USER_SELECT = "SELECT u FROM User u JOIN FETCH u.systemUser su ";

    @PersistenceContext
    private EntityManager m_entityManager;

    @Autowired
    @Lazy
    private IEncryptionService m_encryptionService;

    @Autowired
    @Lazy
    private ILicensingRoleService m_licensingRoleService;

    @Autowired
    @Lazy
    private IUserService m_userService;

    @Autowired
    @Lazy
    private ISiteSAMLConfigurationService m_siteSAMLConfigurationService;

    @Autowired
    @Lazy
    private IUserAuditingServiceRefactored m_userAuditingService;

    @Autowired
    private SystemUserIdentityService m_systemUserIdentityService;

    @Autowired
    private UserActionPermissionHelper m_permissionHelper;

    @Autowired
    private UserChangesObservationSupport m_observers;

    @Autowired
    @Lazy
    private IGroupService m_groupService;

    @Autowired
    private IGroupUserDao m_groupUserDao;

    // ---- finding ------------------------------------------------------------------------------

    /** The user of the actor's site with the params' user name in the params' domain, or null. */
    public User findUser(IAuthenticatedUser authUser, UserActionParams params) {
        Domain domain = findDomain(params.getDomainName());
        if (domain == null) {
            return null;
        }
        return first(m_entityManager.createQuery(USER_SELECT
                + "WHERE u.siteId = ?1 AND LOWER(su.name) = LOWER(?2) AND su.domain.id = ?3", User.class)
            .setParameter(1, authUser.getSiteId())
            .setParameter(2, params.getUserName())
            .setParameter(3, domain.getId())
            .getResultList());
    }

    /** The user of the actor's site with the user name, in any domain, or null. */
    public User findUser(IAuthenticatedUser authUser, String userName) {
        return first(m_entityManager.createQuery(USER_SELECT
                + "WHERE u.siteId = ?1 AND LOWER(su.name) = LOWER(?2) ORDER BY u.id", User.class)
            .setParameter(1, authUser.getSiteId())
            .setParameter(2, userName)
            .getResultList());
    }

    /** The system user with the params' user name in the params' domain, or null. */
    public SystemUser findSystemUser(IAuthenticatedUser authUser, UserActionParams params) {
        Domain domain = findDomain(params.getDomainName());
        if (domain == null) {
            return null;
        }
        return first(m_entityManager.createQuery(
                "SELECT su FROM SystemUser su WHERE LOWER(su.name) = LOWER(?1) AND su.domain.id = ?2", SystemUser.class)
            .setParameter(1, params.getUserName())
            .setParameter(2, domain.getId())
            .getResultList());
    }

    /** The user as the services show it (with its site, groups and licensing role). */
    public IUser getUnmodifiableUser(User user) {
        return m_userService.getUserForId(user.getId());
    }

    // ---- system users -------------------------------------------------------------------------

    /**
     * Creates a system user in the named domain (the local domain when the name is null). The
     * password is kept as a salted hash; the external id of the user's IdP is kept as its auth user
     * id. A name the domain already holds is refused.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public SystemUser createSystemUserWithDomain(IPendingItemsTracker tracker, IAuthenticatedUser authUser,
                                                 String domainName, String userName, String displayName,
                                                 String email, String externalId, String password) {
        Domain domain = findDomain(domainName);
        if (domain == null) {
            throw new IllegalArgumentException("Unknown domain: " + domainName);
        }
        if (!m_entityManager.createQuery(
                "SELECT su.id FROM SystemUser su WHERE LOWER(su.name) = LOWER(?1) AND su.domain.id = ?2", Integer.class)
            .setParameter(1, userName)
            .setParameter(2, domain.getId())
            .getResultList().isEmpty()) {
            throw new ForbiddenOperationException(UserErrorCode.USER_ALREADY_EXISTS, "User already exists: " + userName);
        }
        SystemUser systemUser = newSystemUser(domain, userName, displayName, email);
        if (password != null && !password.isEmpty()) {
            String salt = m_encryptionService.generateSalt();
            systemUser.setSalt(salt);
            systemUser.setHashedPassword(m_encryptionService.calculatePasswordHash(password, salt));
        }
        if (externalId != null && !externalId.isEmpty()) {
            systemUser.setAuthUserId(externalId);
        }
        return persist(tracker, systemUser);
    }

    /** Creates a system user of the local domain that has no password (it signs in through an IdP). */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public SystemUser createLocalSystemUserWithoutPassword(IPendingItemsTracker tracker, IAuthenticatedUser authUser,
                                                           String userName, String displayName, String email) {
        Domain domain = findDomain(null);
        if (domain == null) {
            throw new IllegalStateException("The local domain is missing");
        }
        return persist(tracker, newSystemUser(domain, userName, displayName, email));
    }

    /**
     * Sets the display name and email given in the params where they differ from the system user's,
     * and records what changed.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void updateSystemUser(IPendingItemsTracker tracker, IAuthenticatedUser authUser, UserActionParams params,
                                 SystemUser systemUser, EnumSet<UserActionResultCode> actionResults) {
        boolean changed = false;
        if (params.getDisplayName() != null && !params.getDisplayName().equals(systemUser.getFriendlyName())) {
            systemUser.setFriendlyName(params.getDisplayName());
            actionResults.add(UserActionResultCode.USER_DISPLAY_NAME_UPDATED);
            changed = true;
        }
        if (params.getEmail() != null && !params.getEmail().equals(systemUser.getEmail())) {
            systemUser.setEmail(params.getEmail());
            actionResults.add(UserActionResultCode.USER_EMAIL_UPDATED);
            changed = true;
        }
        if (changed) {
            m_entityManager.merge(systemUser);
            tracker.scheduleForIndexing(SearchIndexEntityType.SYSTEM_USER, IPendingSearchUpdate.IndexOperation.UPDATE,
                systemUser.getId());
        }
    }

    /** Links the identity to the system user; an identity of another system user is refused. */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void createSystemUserIdentity(IPendingItemsTracker tracker, IAuthenticatedUser authUser,
                                         SystemUser systemUser, UUID identityUuid) {
        try {
            m_systemUserIdentityService.linkIdentityToSystemUser(systemUser, identityUuid);
        } catch (DuplicateSystemUserException e) {
            throw new IllegalArgumentException("Invalid system user information", e);
        }
    }

    /**
     * Makes the system user a system administrator. Only a system administrator may do so, and a
     * licence must be free for the new administrator: the licensing role service refuses otherwise.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void promoteUserToSystemAdmin(IPendingItemsTracker tracker, IAuthenticatedUser authUser,
                                         SystemUser systemUser) {
        m_permissionHelper.verifyActorIsSystemAdmin(authUser, "promote a user to system administrator");
        if (systemUser.isSystemAdmin()) {
            return;
        }
        m_licensingRoleService.ensureFreeSystemAdminLicense(authUser);
        systemUser.setAdminLevel(ISystemUser.DB_ADMIN_FULL);
        m_entityManager.merge(systemUser);
        tracker.scheduleForIndexing(SearchIndexEntityType.SYSTEM_USER, IPendingSearchUpdate.IndexOperation.UPDATE,
            systemUser.getId());
    }

    /**
     * As promoteUserToSystemAdmin, reporting instead of throwing: NO_CHANGE for an administrator,
     * ADMIN_STATUS_NOT_SET_INSUFFICIENT_LICENSES when no licence is free, ADMIN_STATUS_GIVEN otherwise.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public UserActionResultCode tryPromoteUserToSystemAdmin(IPendingItemsTracker tracker, IAuthenticatedUser authUser,
                                                            SystemUser systemUser) {
        if (systemUser.isSystemAdmin()) {
            return UserActionResultCode.NO_CHANGE;
        }
        try {
            promoteUserToSystemAdmin(tracker, authUser, systemUser);
        } catch (InsufficientLicenseException e) {
            return UserActionResultCode.ADMIN_STATUS_NOT_SET_INSUFFICIENT_LICENSES;
        }
        return UserActionResultCode.ADMIN_STATUS_GIVEN;
    }

    // ---- site users ---------------------------------------------------------------------------

    /** Creates the system user's user on the site, unlicensed, a member of the site's All Users group. */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public User createSiteUserUnlicensed(IPendingItemsTracker tracker, IAuthenticatedUser authUser, int siteId,
                                         SystemUser systemUser) {
        User user = new User();
        user.setSiteId(siteId);
        user.setSystemUser(systemUser);
        user.setSiteRole(SiteRole.UNLICENSED);
        user.setLuid(UUID.randomUUID().toString());
        m_entityManager.persist(user);
        Integer allUsersGroupId = m_groupService.getAllUsersGroupId(siteId);
        if (allUsersGroupId != null) {
            m_groupUserDao.addUserToGroup(siteId, user.getId(), allUsersGroupId);
        }
        tracker.scheduleForIndexing(SearchIndexEntityType.USER, IPendingSearchUpdate.IndexOperation.UPDATE, user.getId());
        return user;
    }

    /**
     * Adds the system user to the actor's site (a user already there is kept), then gives it the site
     * role and the authentication setting when they are given.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public User addUserToSite(IPendingItemsTracker tracker, IAuthenticatedUser authUser, SystemUser systemUser,
                              SiteRole siteRole, SiteUserAuthSetting authSetting,
                              EnumSet<UserActionResultCode> actionResults) {
        User user = first(m_entityManager.createQuery(USER_SELECT + "WHERE u.siteId = ?1 AND su.id = ?2", User.class)
            .setParameter(1, authUser.getSiteId())
            .setParameter(2, systemUser.getId())
            .getResultList());
        boolean created = user == null;
        if (created) {
            user = createSiteUserUnlicensed(tracker, authUser, authUser.getSiteId(), systemUser);
            actionResults.add(UserActionResultCode.SITE_USER_CREATED);
        }
        if (siteRole != null && siteRole != user.getSiteRole()) {
            UserActionResultCode result = tryUpdateUserSiteRole(tracker, authUser, user, siteRole,
                created ? SiteRoleChangeReason.USER_CREATED : SiteRoleChangeReason.UPDATE_USER_ACTION);
            if (result != UserActionResultCode.NO_CHANGE) {
                actionResults.add(result);
            }
        }
        if (authSetting != null) {
            m_siteSAMLConfigurationService.setUserAuthSetting(authUser, user.getId(), authSetting);
        }
        if (created) {
            m_observers.notifyObserversAfterTransactionCommit(UserChangeMetadata.created()
                .setActor(authUser)
                .setNewUserState(getUnmodifiableUser(user)));
        }
        return user;
    }

    /**
     * Gives the user the site role. A role that consumes a licence is given only when the licensing
     * role service has capacity for the move (SITE_ROLE_NOT_CHANGED_INSUFFICIENT_LICENSES otherwise);
     * the guest role belongs to the guest user alone (SITE_ROLE_IGNORED for anyone else).
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public UserActionResultCode tryUpdateUserSiteRole(IPendingItemsTracker tracker, IAuthenticatedUser authUser,
                                                      User user, SiteRole newSiteRole, SiteRoleChangeReason reason) {
        SiteRole currentSiteRole = user.getSiteRole();
        if (Objects.equals(currentSiteRole, newSiteRole)) {
            return UserActionResultCode.NO_CHANGE;
        }
        if (newSiteRole == SiteRole.GUEST && !user.getSystemUser().isGuest()) {
            return UserActionResultCode.SITE_ROLE_IGNORED;
        }
        if (newSiteRole.isLicensed()
            && !m_licensingRoleService.hasCapacity(licenseRoleType(currentSiteRole), licenseRoleType(newSiteRole))) {
            return UserActionResultCode.SITE_ROLE_NOT_CHANGED_INSUFFICIENT_LICENSES;
        }
        user.setSiteRole(newSiteRole);
        m_entityManager.merge(user);
        tracker.scheduleForIndexing(SearchIndexEntityType.USER, IPendingSearchUpdate.IndexOperation.UPDATE, user.getId());
        m_userAuditingService.auditUpdateUserSiteRole(authUser, getUnmodifiableUser(user), reason);
        return UserActionResultCode.SITE_ROLE_ASSIGNED;
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The licensing role a site role takes: viewer, interactor (explorer and up) or none. */
    private static LicenseRoleType licenseRoleType(SiteRole siteRole) {
        if (siteRole == null || siteRole == SiteRole.SUPPORT_USER) {
            return LicenseRoleType.NONE;
        }
        switch (siteRole) {
            case UNLICENSED:
                return LicenseRoleType.UNLICENSED;
            case GUEST:
                return LicenseRoleType.GUEST;
            case VIEWER:
                return LicenseRoleType.VIEWER;
            default:
                return LicenseRoleType.INTERACTOR;
        }
    }

    /** The domain with the name or short name, or the local domain for a null or empty name. */
    private Domain findDomain(String domainName) {
        if (domainName == null || domainName.isEmpty()) {
            return first(m_entityManager.createQuery("SELECT d FROM Domain d WHERE d.familyName = ?1 ORDER BY d.id",
                    Domain.class)
                .setParameter(1, IDomain.Family.LOCAL.getStrIdentifier())
                .getResultList());
        }
        return first(m_entityManager.createQuery(
                "SELECT d FROM Domain d WHERE LOWER(d.name) = LOWER(?1) OR LOWER(d.shortName) = LOWER(?1) ORDER BY d.id",
                Domain.class)
            .setParameter(1, domainName)
            .getResultList());
    }

    private static SystemUser newSystemUser(Domain domain, String userName, String displayName, String email) {
        SystemUser systemUser = new SystemUser();
        systemUser.setName(userName);
        systemUser.setFriendlyName(displayName == null || displayName.isEmpty() ? userName : displayName);
        systemUser.setEmail(email);
        systemUser.setDomain(domain);
        systemUser.setAdminLevel(ISystemUser.DB_ADMIN_NOT);
        systemUser.setStateName(ISystemUser.State.active.name());
        return systemUser;
    }

    private SystemUser persist(IPendingItemsTracker tracker, SystemUser systemUser) {
        m_entityManager.persist(systemUser);
        tracker.scheduleForIndexing(SearchIndexEntityType.SYSTEM_USER, IPendingSearchUpdate.IndexOperation.UPDATE,
            systemUser.getId());
        return systemUser;
    }

    private static <T> T first(List<T> found) {
        return found.isEmpty() ? null : found.get(0);
    }
}
