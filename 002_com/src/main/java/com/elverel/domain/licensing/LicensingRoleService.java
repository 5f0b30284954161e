package com.elverel.domain.licensing;

import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.ServiceProcessUser;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.entity.Site;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ILicensingRole;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SiteRoleChangeReason;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.entity.SystemUser;
import com.elverel.domain.user.entity.User;
import com.elverel.domain.user.exceptions.InsufficientLicenseException;
import com.elverel.domain.user.service.InternalUserActions;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The licensing roles (seats) of the users, counted from the repository, against the capacities of
 * the server's license service. A system user holds one seat: the highest tier of its site roles, a
 * creator seat for a system administrator. Creator and explorer take interactor seats, viewer takes
 * a viewer seat. Whether a seat is free is answered by the license service's capacities alone.
 */
@Service
@Transactional
public class LicensingRoleService implements ILicensingRoleService {

    /** The seats a license counts, from the highest. */
    private static final List<LicenseRoleType> LICENSED_SEATS = Arrays.asList(LicenseRoleType.INTERACTOR, LicenseRoleType.VIEWER);

    @PersistenceContext
    private EntityManager m_entityManager;

    private final IServerLicenseService m_serverLicenseService;
    private final InternalUserActions m_internalUserActions;
    private final IPendingItemsTrackerFactory m_trackerFactory;

    @Autowired
    public LicensingRoleService(@Lazy IServerLicenseService serverLicenseService, @Lazy InternalUserActions internalUserActions,
            @Lazy IPendingItemsTrackerFactory trackerFactory) {
        m_serverLicenseService = serverLicenseService;
        m_internalUserActions = internalUserActions;
        m_trackerFactory = trackerFactory;
    }

    @Override
    public void ensureFreeLicenses(int requiredFreeInteractorRoleCount) {
        if (!hasCoreLicense()
            && m_serverLicenseService.getMax(LicenseRoleType.INTERACTOR) - getUsed(LicenseRoleType.INTERACTOR) < requiredFreeInteractorRoleCount) {
            throw new InsufficientLicenseException(CommonErrorCode.UNLICENSED_SERVER,
                "Fewer than " + requiredFreeInteractorRoleCount + " licenses are free");
        }
    }

    @Override
    public boolean hasFree(LicenseRoleType roleType) {
        return !roleType.requiresLicense() || hasCoreLicense() || getUsed(roleType) < m_serverLicenseService.getMax(roleType);
    }

    /**
     * Unlicenses the most recently created holders of each seat beyond the license's capacity, on
     * every site they hold it, leaving the system user of the given user alone.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void resolveInvalidLicenses(int userId) {
        if (hasCoreLicense()) {
            return;
        }
        User kept = m_entityManager.find(User.class, userId);
        Map<Integer, LicensingRoleType> roles = licensingRoles(null);
        for (LicenseRoleType seat : LICENSED_SEATS) {
            List<Integer> holders = roles.entrySet().stream().filter(e -> seat(e.getValue()) == seat).map(Map.Entry::getKey)
                .sorted(Comparator.reverseOrder()).collect(Collectors.toList());
            long excess = holders.size() - (long) m_serverLicenseService.getMax(seat);
            for (Integer systemUserId : holders) {
                if (excess <= 0) {
                    break;
                }
                if (kept != null && kept.getSystemUser().getId() == systemUserId) {
                    continue;
                }
                for (User user : users("su.id = :id", "id", systemUserId)) {
                    if (seat(licensingRoleType(user.getSiteRole())) == seat) {
                        unlicense(new ServiceProcessUser(user.getSiteId()), user);
                    }
                }
                excess--;
            }
        }
    }

    @Override
    public ILicensingRole findByRole(LicenseRoleType roleType) {
        return new LicensingRole(roleType);
    }

    /** The system users whose seat is of the given type. */
    @Override
    public int getUsed(LicenseRoleType roleType) {
        return (int) licensingRoles(null).values().stream().filter(role -> seat(role) == roleType).count();
    }

    /**
     * A move that needs no license, or that keeps the seat the user holds, always has capacity;
     * any other move needs a seat free under the license.
     */
    @Override
    public boolean hasCapacity(LicenseRoleType originalLicensingRoleType, LicenseRoleType newLicensingRoleType) {
        if (newLicensingRoleType == null || !newLicensingRoleType.requiresLicense()
            || newLicensingRoleType == originalLicensingRoleType) {
            return true;
        }
        return hasFree(newLicensingRoleType);
    }

    @Override
    public boolean hasCapacity(ILicensingRole originalLicensingRole, ILicensingRole newLicensingRole) {
        return hasCapacity(roleType(originalLicensingRole), roleType(newLicensingRole));
    }

    /** True when the user already holds an interactor seat, or one is free. */
    @Override
    public boolean canAssignSystemAdminLicenseRole(int userId) {
        return heldSeat(userId) == LicenseRoleType.INTERACTOR || hasFree(LicenseRoleType.INTERACTOR);
    }

    /**
     * The seat the user holds keeps its capacity (a move to it takes no other seat); an unlicensed,
     * guest or missing user has no licensed role to keep.
     */
    @Override
    public ILicensingRole getMaxLicensingRoleForUser(int userId) {
        LicenseRoleType held = heldSeat(userId);
        return held != null && held.requiresLicense() ? findByRole(held) : null;
    }

    @Override
    public int getNumberOfAvailableLicenses() {
        return Math.max(0, getTotalNumberOfLicenses() - getUsed(LicenseRoleType.INTERACTOR) - getUsed(LicenseRoleType.VIEWER));
    }

    @Override
    public ILicensingRole getSystemAdminLicenseRole() {
        return findByRole(LicenseRoleType.INTERACTOR);
    }

    @Override
    public long getSiteUsersCountByLicensingRole(IAuthenticatedUser user, int siteId, LicensingRoleType licensingRoleType) {
        return m_entityManager.createQuery(
            "SELECT COUNT(u) FROM User u WHERE u.siteId = :siteId AND u.siteRoleId IN (:siteRoleIds)", Long.class)
            .setParameter("siteId", siteId)
            .setParameter("siteRoleIds", siteRoleIds(licensingRoleType))
            .getSingleResult();
    }

    @Override
    public long getTotalSystemUsersCountByLicensingRole(IAuthenticatedUser user, LicensingRoleType licensingRoleType) {
        return licensingRoles(null).values().stream().filter(role -> role == licensingRoleType).count();
    }

    @Override
    public Integer getTierCapacityForOnlineLegacySite(LicensingRoleType licensingRoleType, int siteId) {
        Site site = m_entityManager.find(Site.class, siteId);
        if (site == null) {
            return null;
        }
        switch (licensingRoleType) {
            case CREATOR:
                return site.getTierAuthorCapacity();
            case EXPLORER:
                return site.getTierInteractorCapacity();
            case VIEWER:
                return site.getTierBasicUserCapacity();
            default:
                return null;
        }
    }

    /** On when the site has a capacity recorded for any tier. */
    @Override
    public boolean isSiteCapacityCheckEnabled(IAuthenticatedUser user, int siteId) {
        return Arrays.asList(LicensingRoleType.CREATOR, LicensingRoleType.EXPLORER, LicensingRoleType.VIEWER).stream()
            .anyMatch(role -> getTierCapacityForOnlineLegacySite(role, siteId) != null);
    }

    @Override
    public void ensureFreeSystemAdminLicense(IAuthenticatedUser user) {
        if (!hasFree(LicenseRoleType.INTERACTOR)) {
            throw new InsufficientLicenseException(CommonErrorCode.UNLICENSED_SERVER,
                "No license is free for a system administrator");
        }
    }

    @Override
    public Map<SystemUserId, LicensingRoleType> getLicensingRoleBatch(IAuthenticatedUser user, Set<SystemUserId> systemUserIds) {
        Map<SystemUserId, LicensingRoleType> batch = new HashMap<>();
        if (!systemUserIds.isEmpty()) {
            licensingRoles(systemUserIds.stream().map(SystemUserId::getValue).collect(Collectors.toSet()))
                .forEach((id, role) -> batch.put(SystemUserId.unsafeFromInt(id), role));
        }
        return batch;
    }

    /** Explorer and viewer seats are the license's interactor and viewer seats; it counts no creator seats. */
    @Override
    public int getServerLicenseCapacityForRole(LicensingRoleType licensingRoleType) {
        switch (licensingRoleType) {
            case EXPLORER:
                return m_serverLicenseService.getMax(LicenseRoleType.INTERACTOR);
            case VIEWER:
                return m_serverLicenseService.getMax(LicenseRoleType.VIEWER);
            default:
                return 0;
        }
    }

    @Override
    public boolean hasCoreLicense() {
        return m_serverLicenseService.isCoreLicense();
    }

    @Override
    public int getTotalNumberOfLicenses() {
        return m_serverLicenseService.capacityInteractors() + m_serverLicenseService.capacityViewers();
    }

    /** For each tier with a site capacity, the site's most recently added holders beyond it lose their license. */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void unlicenseUsersExceedingSiteLicenseCapacity(IAuthenticatedUser user, int siteId) {
        for (LicensingRoleType tier : Arrays.asList(LicensingRoleType.CREATOR, LicensingRoleType.EXPLORER, LicensingRoleType.VIEWER)) {
            Integer capacity = getTierCapacityForOnlineLegacySite(tier, siteId);
            if (capacity == null) {
                continue;
            }
            TypedQuery<User> query = m_entityManager.createQuery(
                "SELECT u FROM User u JOIN FETCH u.systemUser su WHERE u.siteId = :siteId AND u.siteRoleId IN (:siteRoleIds) ORDER BY u.id",
                User.class);
            List<User> holders = query.setParameter("siteId", siteId).setParameter("siteRoleIds", siteRoleIds(tier)).getResultList();
            for (User holder : holders.subList(Math.min(Math.max(capacity, 0), holders.size()), holders.size())) {
                unlicense(user, holder);
            }
        }
    }

    private void unlicense(IAuthenticatedUser actor, User user) {
        m_internalUserActions.tryUpdateUserSiteRole(m_trackerFactory.getPendingItemsTracker(), actor, user,
            SiteRole.UNLICENSED, SiteRoleChangeReason.UPDATE_USER_ACTION);
    }

    /** The seat of the system user of the site user with this id, or null when there is no such user. */
    private LicenseRoleType heldSeat(int userId) {
        User user = m_entityManager.find(User.class, userId);
        if (user == null) {
            return null;
        }
        int systemUserId = user.getSystemUser().getId();
        return seat(licensingRoles(Set.of(systemUserId)).get(systemUserId));
    }

    /**
     * The licensing role of each system user with one of the ids (of every system user for null):
     * the highest tier of its site roles, at least creator for a system administrator.
     */
    private Map<Integer, LicensingRoleType> licensingRoles(Collection<Integer> systemUserIds) {
        Map<Integer, LicensingRoleType> roles = new HashMap<>();
        String where = systemUserIds == null ? "" : " WHERE su.id IN (:ids)";
        TypedQuery<SystemUser> systemUsers = m_entityManager.createQuery("SELECT su FROM SystemUser su" + where, SystemUser.class);
        TypedQuery<User> users = m_entityManager.createQuery("SELECT u FROM User u JOIN FETCH u.systemUser su" + where, User.class);
        if (systemUserIds != null) {
            systemUsers.setParameter("ids", systemUserIds);
            users.setParameter("ids", systemUserIds);
        }
        for (SystemUser systemUser : systemUsers.getResultList()) {
            roles.put(systemUser.getId(), systemUser.isSystemAdmin() ? LicensingRoleType.CREATOR : LicensingRoleType.UNLICENSED);
        }
        for (User user : users.getResultList()) {
            roles.merge(user.getSystemUser().getId(), licensingRoleType(user.getSiteRole()),
                (a, b) -> a.compareTo(b) >= 0 ? a : b);
        }
        return roles;
    }

    private List<User> users(String where, String name, Object value) {
        return m_entityManager.createQuery("SELECT u FROM User u JOIN FETCH u.systemUser su WHERE " + where, User.class)
            .setParameter(name, value).getResultList();
    }

    /** The tier a site role holds. */
    static LicensingRoleType licensingRoleType(SiteRole siteRole) {
        if (siteRole == null) {
            return LicensingRoleType.UNLICENSED;
        }
        switch (siteRole) {
            case CREATOR:
            case SITE_ADMIN_CREATOR:
                return LicensingRoleType.CREATOR;
            case EXPLORER:
            case EXPLORER_CAN_PUBLISH:
            case SITE_ADMIN_EXPLORER:
                return LicensingRoleType.EXPLORER;
            case VIEWER:
                return LicensingRoleType.VIEWER;
            case GUEST:
                return LicensingRoleType.GUEST;
            case SUPPORT_USER:
                return LicensingRoleType.SUPPORT;
            default:
                return LicensingRoleType.UNLICENSED;
        }
    }

    /** The seat a tier takes under the license. */
    static LicenseRoleType seat(LicensingRoleType licensingRoleType) {
        if (licensingRoleType == null) {
            return LicenseRoleType.UNLICENSED;
        }
        switch (licensingRoleType) {
            case CREATOR:
            case EXPLORER:
                return LicenseRoleType.INTERACTOR;
            case VIEWER:
                return LicenseRoleType.VIEWER;
            case GUEST:
                return LicenseRoleType.GUEST;
            case SUPPORT:
                return LicenseRoleType.NONE;
            default:
                return LicenseRoleType.UNLICENSED;
        }
    }

    private static List<Integer> siteRoleIds(LicensingRoleType licensingRoleType) {
        return Arrays.stream(SiteRole.values()).filter(role -> licensingRoleType(role) == licensingRoleType)
            .map(SiteRole::getId).collect(Collectors.toList());
    }

    private static LicenseRoleType roleType(ILicensingRole role) {
        LicenseRoleType type = role == null ? null : LicenseRoleType.fromRoleId(role.getId());
        return type == null ? LicenseRoleType.NONE : type;
    }

    /** The licensing role of a seat type: its id is the type's role id. */
    private static final class LicensingRole implements ILicensingRole {
        private final LicenseRoleType m_type;

        LicensingRole(LicenseRoleType type) {
            m_type = type;
        }

        @Override
        public Integer getId() {
            return m_type.getLicensingRoleId();
        }

        @Override
        public String getName() {
            return m_type.name();
        }

        /** Ranks the seats from none up to interactor. */
        @Override
        public Integer getRank() {
            return Arrays.asList(LicenseRoleType.NONE, LicenseRoleType.UNLICENSED, LicenseRoleType.GUEST,
                LicenseRoleType.VIEWER, LicenseRoleType.INTERACTOR).indexOf(m_type);
        }

        @Override
        public Object getStructuralObject() {
            return m_type;
        }
    }
}
