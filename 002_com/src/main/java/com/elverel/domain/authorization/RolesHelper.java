/*
 * Holds the server's role definitions in memory and answers which roles apply to workbooks, to
 * datasources or to both. The first call to getRoleCache builds a shared static cache from the
 * role DAO and the capability helper: it fetches roles in display order and resolves each role's
 * capability entities to capability objects. getRolesInDisplayOrder picks a set of role names for
 * the requested type and then walks a copy of the cached display-order list, keeping roles whose
 * names match. The cache is built once and never refreshed by this class.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.instrumentation.Instrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Helper class wrapping roles.
 *
 */
@Component
class RolesHelper {

    private final IAppConfig m_app;
    private final IRoleDao m_roleDao;
    private final ResourceCapabilityHelper m_resourceCapabilityHelper;

    @Autowired
    public RolesHelper(IAppConfig app, IRoleDao roleDao, ResourceCapabilityHelper resourceCapabilityHelper) {
        m_app = app;
        m_roleDao = roleDao;
        m_resourceCapabilityHelper = resourceCapabilityHelper;
    }

    /**
     * Role names that count as workbook roles. A cached role whose name is in neither this list
     * nor the datasource list is never returned by getRolesInDisplayOrder.
     */
    private static final List<String> ROLES_WORKBOOKS = Collections.unmodifiableList(
            Arrays.asList(
                    "wb_view",
                    "wb_explore",
                    "wb_publish",
                    "wb_administer"));

    private static final List<String> ROLES_DATASOURCES = Collections.unmodifiableList(
            Arrays.asList(
                    "ds_view",
                    "ds_explore",
                    "ds_publish",
                    "ds_administer"));

    // lock that controls entry into the critical section used to lazy
    // load and cache role information on first request
    private static final Object ROLE_CACHE_LOCK = new Object();
    /**
     * Static, so all instances share one cache and it is built only once. Volatile makes the fully
     * built object visible to threads that read it without taking the lock.
     */
    private static volatile RoleCacheInfo s_roleCache;

    /**
     * Double-checked locking: the outer check avoids the lock once the cache exists, and the inner
     * check stops two threads that both saw null from building it twice. The cache is filled in a
     * local object and assigned only at the end, so readers never see it half filled.
     */
    private RoleCacheInfo getRoleCache() {

        // Lazy load role cache
        if (s_roleCache == null) {
            synchronized (ROLE_CACHE_LOCK) {
                if (s_roleCache == null) {

                    RoleCacheInfo roleCache = new RoleCacheInfo();

                    // Only the ids of capabilities the capability helper knows are passed to the
                    // DAO, which returns the roles in display order.
                    List<Integer> knownCapabilityIds =
                            m_resourceCapabilityHelper.getAllCapabilities()
                                    .stream()
                                    .map(ICapability::getId)
                                    .collect(Collectors.toList());

                    for (com.elverel.domain.authorization.entity.Role roleEntity : m_roleDao.getAllRolesInDisplayOrder(knownCapabilityIds)) {
                        List<ICapability> capabilities = new ArrayList<>();
                        for (com.elverel.domain.authorization.entity.Capability capEntity : roleEntity.getCapabilities()) {
                            // Each capability entity id is narrowed to int and resolved to the
                            // helper's own capability object.
                            capabilities.add(
                                    m_resourceCapabilityHelper.getCapabilityById(capEntity.getId().intValue()));
                        }
                        IRole role = getIRole(roleEntity, capabilities);
                        // All three collections are filled from the same role. A later role with
                        // the same id or name replaces the earlier one in the maps, but both stay
                        // in the display-order list.
                        roleCache.m_rolesById.put(role.getId(), role);
                        roleCache.m_rolesByName.put(role.getName(), role);
                        roleCache.m_rolesInDisplayOrder.add(role);
                    }
                    s_roleCache = roleCache;
                }
            }
        }
        return s_roleCache;
    }

    private IRole getIRole(com.elverel.domain.authorization.entity.Role role, List<ICapability> capabilities) {
        return (null == role) ? null : new Role(role, capabilities);
    }

    private class RoleCacheInfo {

        Map<Integer, IRole> m_rolesById = Maps.newHashMap();
        Map<String, IRole> m_rolesByName = Maps.newHashMap();
        List<IRole> m_rolesInDisplayOrder = new ArrayList<IRole>();

        public RoleCacheInfo() {}
    }

    private List<IRole> getAllRoles() {
        // Returns a new list so callers cannot reorder or change the cached list.
        return Lists.newArrayList(getRoleCache().m_rolesInDisplayOrder);
    }

    /**
     * Get set of roles applicable to the given resource type in display order.
     *
     * @param authorizableType
     *        the authorizable type, or null to return all roles
     * @return the roles, or an empty list if no roles are found
     */
    List<IRole> getRolesInDisplayOrder(AuthorizableType authorizableType) {

        // Used only for membership tests; the order of the result comes from the cache, not from
        // this set.
        Set<String> roles = Sets.newHashSet();

        // cache the lookup results
        List<String> ROLES_DATASOURCES = RolesHelper.ROLES_DATASOURCES;
        List<String> ROLES_WORKBOOKS = RolesHelper.ROLES_WORKBOOKS;

        // A null type selects the union of the datasource and workbook names.
        if (null == authorizableType) {
            roles.addAll(ROLES_DATASOURCES);
            roles.addAll(ROLES_WORKBOOKS);
        }
        else {
            switch (authorizableType) {

                case DATASOURCE:
                    roles.addAll(ROLES_DATASOURCES);
                    break;

                case WORKBOOK:
                    roles.addAll(ROLES_WORKBOOKS);
                    break;

                // Any other type is metered under a name that ends with the type's string form
                // before the exception is thrown.
                default:
                    Instrumentation.meter(String.join(".",
                            "service.authorization",
                            "getRolesInDisplayOrder",
                            "unexpectedAuthorizableType",
                            authorizableType.toString()));
                    throw new IllegalArgumentException(
                            "Unsupported authorizableType: " + authorizableType.toString());
            }
        }

        List<IRole> orderedRoles = Lists.newArrayListWithCapacity(roles.size());

        // Example: for WORKBOOK the set holds wb_view, wb_explore, wb_publish and wb_administer.
        // Walking the cache in display order keeps only roles with those names, so the result
        // follows display order and is empty if none match.
        for (IRole role : getAllRoles()) {
            if (roles.contains(role.getName())) {
                orderedRoles.add(role);
            }
        }

        return orderedRoles;
    }
}
