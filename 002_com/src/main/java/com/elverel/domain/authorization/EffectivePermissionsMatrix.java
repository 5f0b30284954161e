/*
 * Read-only view of effective permissions, stored as nested maps keyed user id, then resource id,
 * then capability, alongside the id and capability lists they were built for.
 * EffectivePermissionsMatrixBuilder fills one cell for every combination of those lists, so
 * lookups within them find a value.
 */
package com.elverel.domain.authorization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Structure to keep mapping of userId, contentId to it's permission per capability
 */
public class EffectivePermissionsMatrix implements IEffectivePermissionsMatrix {
    private final Map<Integer, Map<Integer, Map<Cap, IEffectivePermission>>> m_effectivePermissionMap;
    private final List<Integer> m_userIds;
    private final List<Integer> m_resourceIds;
    private final List<Cap> m_capabilities;

    public EffectivePermissionsMatrix(Map<Integer, Map<Integer, Map<Cap, IEffectivePermission>>> effectivePermissionMap,
                                      List<Integer> userIds, List<Integer> resourceIds, List<Cap> capabilities) {
        m_effectivePermissionMap = effectivePermissionMap;
        m_userIds = userIds;
        m_resourceIds = resourceIds;
        m_capabilities = capabilities;
    }

    /**
     * Returns a flatten list of each user/content/capability entry
     */
    @Override
    public List<IEffectivePermission> getEffectivePermissions() {
        // Order follows the nested maps' key iteration; the builder creates them as HashMaps, so
        // it does not follow the order of the id lists.
        List<IEffectivePermission> effectivePermissions = new ArrayList<>();
        for (Integer userId : m_effectivePermissionMap.keySet()) {
            Map<Integer, Map<Cap, IEffectivePermission>> resourceCapabilityMap = m_effectivePermissionMap.get(userId);
            for (Integer resourceId : (resourceCapabilityMap.keySet())) {
                Map<Cap, IEffectivePermission> capabilityMap = resourceCapabilityMap.get(resourceId);
                for (Cap capability : capabilityMap.keySet()) {
                    effectivePermissions.add(capabilityMap.get(capability));
                }
            }
        }
        return effectivePermissions;
    }

    public List<Integer> getUserIds() {
        return m_userIds;
    }

    @Override
    public List<Integer> getResourceIds() {
        return m_resourceIds;
    }

    /**
     * Returns the same list as getResourceIds.
     */
    public List<Integer> getContentItemIds() {
        return m_resourceIds;
    }

    public List<Cap> getCapabilities() {
        return m_capabilities;
    }

    @Override
    public IEffectivePermission getEffectivePermission(int userId, int resourceId, Cap capability) {
        IEffectivePermission result;
        // A missing user or resource makes a get return null and the next call throw
        // NullPointerException, which is caught here; a missing capability returns null directly,
        // so every miss ends as null.
        try {
            result = m_effectivePermissionMap.get(userId).get(resourceId).get(capability);
        } catch (NullPointerException npe) {
            result = null;
        }

        return result;
    }
}
