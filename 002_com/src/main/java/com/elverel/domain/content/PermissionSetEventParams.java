/*
 * Payload for a notification event about permissions set on an item: the target's id and
 * AuthorizableType, its site, the capabilities involved and the project ids in the affected
 * subtree. Every field is assigned once in a constructor. The four-argument constructor supplies
 * an empty capability set instead of null.
 */
package com.elverel.domain.content;

import com.elverel.domain.authorization.Cap;
import com.elverel.domain.observation.IVizportalNotificationEventParams;

import java.util.HashSet;
import java.util.Set;

public class PermissionSetEventParams implements IVizportalNotificationEventParams {

    private final int m_targetItemId;
    private final AuthorizableType m_targetItemType;
    private final int m_siteId;
    /**
     * Both sets are stored as passed, not copied, so later changes the caller makes to them show
     * through the getters.
     */
    private final Set<Cap> m_permissionSetCaps;
    private final Set<Integer> m_projectsIdsInSubtree;

    public PermissionSetEventParams(
        int targetItemId,
        AuthorizableType targetItemType,
        int siteId,
        Set<Cap> permissionSetCaps,
        Set<Integer> projectsIdsInSubtree
    ) {
        m_targetItemId = targetItemId;
        m_targetItemType = targetItemType;
        m_siteId = siteId;
        m_permissionSetCaps = permissionSetCaps;
        m_projectsIdsInSubtree = projectsIdsInSubtree;
    }

    public PermissionSetEventParams(
        int targetItemId,
        AuthorizableType targetItemType,
        int siteId,
        Set<Integer> projectsIdsInSubtree
    ) {
        m_targetItemId = targetItemId;
        m_targetItemType = targetItemType;
        m_siteId = siteId;
        // An empty HashSet rather than null lets consumers iterate getPermissionSetCaps without a
        // null check; the set is mutable.
        m_permissionSetCaps = new HashSet<>();
        m_projectsIdsInSubtree = projectsIdsInSubtree;
    }

    public int getTargetItemId() {
        return m_targetItemId;
    }

    public AuthorizableType getTargetItemType() {
        return m_targetItemType;
    }

    public int getSiteId() {
        return m_siteId;
    }

    public Set<Cap> getPermissionSetCaps() {
        return m_permissionSetCaps;
    }

    public Set<Integer> getProjectsIdsInSubtree() {
        return m_projectsIdsInSubtree;
    }
}
