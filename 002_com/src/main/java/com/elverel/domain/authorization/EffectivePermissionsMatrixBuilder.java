/*
 * Builds an EffectivePermissionsMatrix in two passes run by the constructor. Raw permissions are
 * indexed into a nested user, resource, capability map; then every combination of the requested
 * users, resources and capabilities is copied into a second map, taking the indexed permission or
 * an IMPLICIT_DENY one when none exists. Raw entries outside the requested lists are not carried
 * over. The matrix thus holds a cell for every requested combination.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A builder pattern to create an EffectivePermissionsMatrix
 */
public class EffectivePermissionsMatrixBuilder {
    private final List<IEffectivePermission> m_rawEffectivePermissions;
    private final List<Integer> m_userIds;
    private final List<Integer> m_resourceIds;
    private final List<Cap> m_capability;

    private final Map<Integer, Map<Integer, Map<Cap, IEffectivePermission>>> m_initialMap;
    private final Map<Integer, Map<Integer, Map<Cap, IEffectivePermission>>> m_finalMap;

    public EffectivePermissionsMatrixBuilder(List<IEffectivePermission> rawEffectivePermissions,
                                             List<Integer> userIds,
                                             List<Integer> resourceIds,
                                             List<Cap> capabilities) {
        m_rawEffectivePermissions = rawEffectivePermissions;
        m_userIds = userIds;
        m_resourceIds = resourceIds;
        m_capability = capabilities;

        // The expected size of 4 is only an initial capacity hint; the maps grow as needed.
        m_initialMap = Maps.newHashMapWithExpectedSize(4);
        // The initial map must be filled before populateFinalMap runs, since the final pass reads
        // from it.
        populateInitialMap();

        m_finalMap = Maps.newHashMapWithExpectedSize(4);
        populateFinalMap();
    }

    /**
     * Each call wraps the same final map and lists; nothing is copied.
     */
    public EffectivePermissionsMatrix build() {
        return new EffectivePermissionsMatrix(m_finalMap, m_userIds, m_resourceIds, m_capability);
    }

    /**
     * populate the final map using the initial map - add implicit deny if needed.
     */
    private void populateFinalMap() {
        // For example users [1, 2], resources [10] and caps [read, write] give four cells; if the
        // raw list held only (1, 10, read), the other three become IMPLICIT_DENY.
        for (int userId : m_userIds) {
            for (int resourceId : m_resourceIds) {
                for (Cap capability : m_capability) {
                    addToFinalMap(getUserEffectivePermission(userId, resourceId, capability));
                }
            }
        }
    }

    /**
     * Nested maps for the user and the resource are created on first use before the permission is
     * stored under its capability.
     */
    private void addToFinalMap(IEffectivePermission effectivePermission) {
        int userId = effectivePermission.getUserId();
        int resourceId = effectivePermission.getResourceId();
        Cap capability = effectivePermission.getCapability();

        if (m_finalMap.get(userId) == null) {
            m_finalMap.put(userId, new HashMap<>());
        }

        if (m_finalMap.get(userId).get(resourceId) == null) {
            m_finalMap.get(userId).put(resourceId, new HashMap<>());
        }

        m_finalMap.get(userId).get(resourceId).put(capability, effectivePermission);
    }

    /**
     * Retrieves the effective permission the user has on a content & capability.
     * Returns an IMPLICIT_DENY permission if one cannot be found.
     */
    private IEffectivePermission getUserEffectivePermission(int userId, int resourceId, Cap capability) {
        IEffectivePermission effectivePermission;
        // Both outer levels are checked so a user or resource absent from the raw list falls
        // through to null instead of throwing.
        if (m_initialMap.get(userId) != null && m_initialMap.get(userId).get(resourceId) != null) {
            effectivePermission = m_initialMap.get(userId).get(resourceId).get(capability);
        } else {
            effectivePermission = null;
        }

        // A missing cell is reported as an explicit IMPLICIT_DENY entry, so the matrix never
        // leaves a requested cell empty.
        if (effectivePermission == null) {
            return new EffectivePermission(userId, resourceId, capability,
                    IPermission.EffectivePermissionReason.IMPLICIT_DENY);
        } else {
            return effectivePermission;
        }
    }

    /**
     * Creates a map of Integer-Integer-Cap->IEffectivePermission from the raw
     * effective permissions.
     */
    private void populateInitialMap() {
        // When the raw list holds several entries for one user, resource and capability, the later
        // one overwrites the earlier.
        for (IEffectivePermission effectivePermission : m_rawEffectivePermissions) {
            int userId = effectivePermission.getUserId();
            int resourceId = effectivePermission.getResourceId();
            Cap capability = effectivePermission.getCapability();

            if (m_initialMap.get(userId) == null) {
                m_initialMap.put(userId, new HashMap<>());
            }

            if (m_initialMap.get(userId).get(resourceId) == null) {
                m_initialMap.get(userId).put(resourceId, new HashMap<>());
            }

            m_initialMap.get(userId).get(resourceId).put(capability, effectivePermission);
        }
    }
}
