/*
 * Collects explicit permission grants and denials for indexing into sixteen maps keyed by
 * authorizable id, one for each mix of capability (read, write, project leader, inherited project
 * leader), allow or deny, and user or group grantee. put and putAll drop any other capability and
 * route each permission through getCollection, which creates the grantee list on first use.
 * applyInheritedProjectLeaderOverrides then folds inherited leader allows into the plain leader
 * maps and returns messages about inherited leader denies. The leader getters reflect inherited
 * allows only after that call.
 */
package com.elverel.search.indexing;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IPermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ExplicitIndexingPermissions {
    /**
     * Each map goes from authorizable id to the grantee ids recorded for it. Ids are kept in the
     * order put was called, and duplicate grants are kept because the lists start as ArrayLists.
     */
    private Map<Integer, Collection<Integer>> m_idToDeniedUserIdsMap = Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToAllowedUserIdsMap = Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToDeniedGroupIdsMap = Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToAllowedGroupIdsMap = Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToDeniedWriteUserIdsMap = Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToAllowedWriteUserIdsMap = Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToDeniedWriteGroupIdsMap = Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToAllowedWriteGroupIdsMap = Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToDeniedLeaderUserIdsMap = Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToAllowedLeaderUserIdsMap = Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToDeniedLeaderGroupIdsMap = Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToAllowedLeaderGroupIdsMap = Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToDeniedInheritedLeaderUserIdsMap =
            Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToAllowedInheritedLeaderUserIdsMap =
            Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToDeniedInheritedLeaderGroupIdsMap =
            Maps.newHashMap();
    private Map<Integer, Collection<Integer>> m_idToAllowedInheritedLeaderGroupIdsMap =
            Maps.newHashMap();

    public ExplicitIndexingPermissions() {
    }

    /**
     * Only read, write, project_leader and inherited_project_leader reach getCollection; any other
     * capability is silently skipped. Within those four capabilities, a permission mode other than
     * the four user/group allow/disallow modes throws UnsupportedOperationException.
     */
    public void put(IPermission permission) {
        Integer authorizableId = permission.getAuthorizableId();
        Cap cap = permission.getCapability().getCap();

        if (cap != Cap.read && cap != Cap.project_leader && cap != Cap.inherited_project_leader &&
                cap != Cap.write) {
            // do nothing. we only care about read/write/leader - we ignore the rest
        } else {
            Collection<Integer> collection = getCollection(cap, permission.getPermission(),
                    authorizableId);
            // Example: a read USER_ALLOW on authorizable 12 granted to user 40 appends 40 to the
            // allowed-user list for 12, creating that list first if needed.
            collection.add(permission.getGranteeId());
        }
    }

    /**
     * Adds permissions one at a time in iteration order; an exception from one stops the loop, and
     * the earlier ones stay recorded.
     */
    public void putAll(Collection<IPermission> permissions) {
        for (IPermission permission : permissions) {
            put(permission);
        }
    }

    /**
     * Picks one of the sixteen maps from the capability and the mode, then returns the live list
     * for the authorizable id, so the caller's add lands in the map.
     */
    private Collection<Integer> getCollection(Cap cap, IPermission.ExplicitPermissionMode perm,
                                              Integer authorizableId) {
        Map<Integer, Collection<Integer>> map;

        if (cap == Cap.read) {
            if (perm == IPermission.ExplicitPermissionMode.USER_DISALLOW) {
                map = m_idToDeniedUserIdsMap;
            } else if (perm == IPermission.ExplicitPermissionMode.USER_ALLOW) {
                map = m_idToAllowedUserIdsMap;
            } else if (perm == IPermission.ExplicitPermissionMode.GROUP_DISALLOW) {
                map = m_idToDeniedGroupIdsMap;
            } else if (perm == IPermission.ExplicitPermissionMode.GROUP_ALLOW) {
                map = m_idToAllowedGroupIdsMap;
            } else {
                throw new UnsupportedOperationException("Unsupported permission - " + perm);
            }
        } else if (cap == Cap.write) {
            if (perm == IPermission.ExplicitPermissionMode.USER_DISALLOW) {
                map = m_idToDeniedWriteUserIdsMap;
            } else if (perm == IPermission.ExplicitPermissionMode.USER_ALLOW) {
                map = m_idToAllowedWriteUserIdsMap;
            } else if (perm == IPermission.ExplicitPermissionMode.GROUP_DISALLOW) {
                map = m_idToDeniedWriteGroupIdsMap;
            } else if (perm == IPermission.ExplicitPermissionMode.GROUP_ALLOW) {
                map = m_idToAllowedWriteGroupIdsMap;
            } else {
                throw new UnsupportedOperationException("Unsupported permission - " + perm);
            }
        } else if (cap == Cap.project_leader) {
            if (perm == IPermission.ExplicitPermissionMode.USER_DISALLOW) {
                map = m_idToDeniedLeaderUserIdsMap;
            } else if (perm == IPermission.ExplicitPermissionMode.USER_ALLOW) {
                map = m_idToAllowedLeaderUserIdsMap;
            } else if (perm == IPermission.ExplicitPermissionMode.GROUP_DISALLOW) {
                map = m_idToDeniedLeaderGroupIdsMap;
            } else if (perm == IPermission.ExplicitPermissionMode.GROUP_ALLOW) {
                map = m_idToAllowedLeaderGroupIdsMap;
            } else {
                throw new UnsupportedOperationException("Unsupported permission - " + perm);
            }
        } else if (cap == Cap.inherited_project_leader) {
            if (perm == IPermission.ExplicitPermissionMode.USER_DISALLOW) {
                map = m_idToDeniedInheritedLeaderUserIdsMap;
            } else if (perm == IPermission.ExplicitPermissionMode.USER_ALLOW) {
                map = m_idToAllowedInheritedLeaderUserIdsMap;
            } else if (perm == IPermission.ExplicitPermissionMode.GROUP_DISALLOW) {
                map = m_idToDeniedInheritedLeaderGroupIdsMap;
            } else if (perm == IPermission.ExplicitPermissionMode.GROUP_ALLOW) {
                map = m_idToAllowedInheritedLeaderGroupIdsMap;
            } else {
                throw new UnsupportedOperationException("Unsupported permission - " + perm);
            }
        } else {
            throw new UnsupportedOperationException("Capability " + cap + " is not supported.");
        }
        // Creates an empty ArrayList on first use, so each id has exactly one list that later puts
        // append to.
        if (!map.containsKey(authorizableId)) {
            map.put(authorizableId, new ArrayList<>());
        }
        return map.get(authorizableId);
    }

    /**
     * Each getter returns the stored collection itself, not a copy, or null when no permission of
     * that kind was recorded for the id, so callers must handle null.
     */
    public Collection<Integer> getDeniedUserIds(Integer authorizableId) {
        return m_idToDeniedUserIdsMap.get(authorizableId);
    }

    public Collection<Integer> getAllowedUserIds(Integer authorizableId) {
        return m_idToAllowedUserIdsMap.get(authorizableId);
    }

    public Collection<Integer> getDeniedGroupIds(Integer authorizableId) {
        return m_idToDeniedGroupIdsMap.get(authorizableId);
    }

    public Collection<Integer> getAllowedGroupIds(Integer authorizableId) {
        return m_idToAllowedGroupIdsMap.get(authorizableId);
    }

    public Collection<Integer> getDeniedWriteUserIds(Integer authorizableId) {
        return m_idToDeniedWriteUserIdsMap.get(authorizableId);
    }

    public Collection<Integer> getAllowedWriteUserIds(Integer authorizableId) {
        return m_idToAllowedWriteUserIdsMap.get(authorizableId);
    }

    public Collection<Integer> getDeniedWriteGroupIds(Integer authorizableId) {
        return m_idToDeniedWriteGroupIdsMap.get(authorizableId);
    }

    public Collection<Integer> getAllowedWriteGroupIds(Integer authorizableId) {
        return m_idToAllowedWriteGroupIdsMap.get(authorizableId);
    }

    /**
     * Leader getters include inherited leader allows, and drop the denies those allows override,
     * only after applyInheritedProjectLeaderOverrides has run.
     */
    public Collection<Integer> getDeniedLeaderUserIds(Integer authorizableId) {
        return m_idToDeniedLeaderUserIdsMap.get(authorizableId);
    }

    public Collection<Integer> getAllowedLeaderUserIds(Integer authorizableId) {
        return m_idToAllowedLeaderUserIdsMap.get(authorizableId);
    }

    public Collection<Integer> getDeniedLeaderGroupIds(Integer authorizableId) {
        return m_idToDeniedLeaderGroupIdsMap.get(authorizableId);
    }

    public Collection<Integer> getAllowedLeaderGroupIds(Integer authorizableId) {
        return m_idToAllowedLeaderGroupIdsMap.get(authorizableId);
    }

    /**
     * Apply inherited project leader overrides to leader maps. First if there is an deny in the
     * denied_leaders and there is any user that is allowed in allowed_inherited_leaders, remove
     * that user from the denied_leaders. Second if there is an allow in allowed_leaders and
     * there is any user that is allowed in allowed_inherited_leaders, then treat those
     * inherited_leaders users as they have allow permissions as well.
     */
    public Collection<String> applyInheritedProjectLeaderOverrides() {
        // First handle inherited users.
        for (Integer authorizableId : m_idToAllowedInheritedLeaderUserIdsMap.keySet()) {
            // For each authorizable with inherited leader user allows, those user ids are removed
            // from its denied leader list; removeAll drops every occurrence, including duplicates.
            if (m_idToDeniedLeaderUserIdsMap.containsKey(authorizableId)) {
                Collection<Integer> deniedUserIds =
                        m_idToDeniedLeaderUserIdsMap.get(authorizableId);
                deniedUserIds.removeAll(m_idToAllowedInheritedLeaderUserIdsMap.get(authorizableId));
            }
            // Example: allowed leaders for 7 = [3], inherited allows for 7 = [5, 9], denied
            // leaders for 7 = [3, 5]; after this loop denied is [3] and allowed is the set {3, 5,
            // 9}. Merging through a HashSet also removes duplicates and loses insertion order.
            if (m_idToAllowedLeaderUserIdsMap.containsKey(authorizableId)) {
                Collection<Integer> allowedUserIds =
                        m_idToAllowedLeaderUserIdsMap.get(authorizableId);
                Set<Integer> uniqueAllowedUserIds = Sets.newHashSet(allowedUserIds);
                uniqueAllowedUserIds.addAll(
                        m_idToAllowedInheritedLeaderUserIdsMap.get(authorizableId));
                // The list is replaced by a new HashSet rather than updated in place, so a
                // collection obtained earlier from getAllowedLeaderUserIds no longer matches the
                // map.
                m_idToAllowedLeaderUserIdsMap.put(authorizableId, uniqueAllowedUserIds);
            } else {
                Collection<Integer> allowedUserIds =
                        m_idToAllowedInheritedLeaderUserIdsMap.get(authorizableId);
                // With no plain leader allows, the inherited collection object itself is stored,
                // so the same list now sits in both maps and a change through one is seen through
                // the other.
                m_idToAllowedLeaderUserIdsMap.put(authorizableId, allowedUserIds);
            }
        }
        // Second handle inherited groups.
        for (Integer authorizableId : m_idToAllowedInheritedLeaderGroupIdsMap.keySet()) {
            // Groups follow exactly the same steps as users above, using the group maps.
            if (m_idToDeniedLeaderGroupIdsMap.containsKey(authorizableId)) {
                Collection<Integer> deniedGroupIds =
                        m_idToDeniedLeaderGroupIdsMap.get(authorizableId);
                deniedGroupIds.removeAll(
                        m_idToAllowedInheritedLeaderGroupIdsMap.get(authorizableId));
            }
            if (m_idToAllowedLeaderGroupIdsMap.containsKey(authorizableId)) {
                Collection<Integer> allowedGroupIds =
                        m_idToAllowedLeaderGroupIdsMap.get(authorizableId);
                Set<Integer> uniqueAllowedGroupIds = Sets.newHashSet(allowedGroupIds);
                uniqueAllowedGroupIds.addAll(
                        m_idToAllowedInheritedLeaderGroupIdsMap.get(authorizableId));
                m_idToAllowedLeaderGroupIdsMap.put(authorizableId, uniqueAllowedGroupIds);
            } else {
                Collection<Integer> allowedGroupIds =
                        m_idToAllowedInheritedLeaderGroupIdsMap.get(authorizableId);
                m_idToAllowedLeaderGroupIdsMap.put(authorizableId, allowedGroupIds);
            }
        }

        // Inherited leader denies are never applied to any map; each authorizable that has them
        // only produces one message listing its ids.
        Collection<String> messages = new ArrayList<>();

        // Last report all the denies.
        for (Integer authorizableId : m_idToDeniedInheritedLeaderUserIdsMap.keySet()) {
            // Example message: Inherited project leader user deny on authorizable 7 for user ids
            // [4, 8] are not applicable and will be ignored.
            messages.add("Inherited project leader user deny on authorizable " + authorizableId +
                    " for user ids " +
                    m_idToDeniedInheritedLeaderUserIdsMap.get(authorizableId)
                    + " are not applicable and will be ignored.");
        }

        for (Integer authorizableId : m_idToDeniedInheritedLeaderGroupIdsMap.keySet()) {
            messages.add("Inherited project leader group deny on authorizable " + authorizableId +
                    " for group ids " +
                    m_idToDeniedInheritedLeaderGroupIdsMap.get(authorizableId)
                    + " are not applicable and will be ignored.");
        }

        // An empty list means no inherited leader denies were recorded. Calling the method again
        // reapplies the same merges and returns the same messages, since no map it reads is
        // cleared.
        return messages;
    }
}
