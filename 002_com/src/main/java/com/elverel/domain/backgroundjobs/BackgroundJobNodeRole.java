package com.elverel.domain.backgroundjobs;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The role of a backgrounder node, as stored in the ZooKeeper topology: which job types the node
 * runs.
 */
public enum BackgroundJobNodeRole {
    ALL_JOBS("all-jobs", EnumSet.allOf(BackgroundJobType.class));

    private final String m_zkNodeRoleStr;
    private final Set<BackgroundJobType> m_jobs;

    BackgroundJobNodeRole(String zkNodeRoleStr, Set<BackgroundJobType> jobs) {
        m_zkNodeRoleStr = zkNodeRoleStr;
        m_jobs = Collections.unmodifiableSet(jobs);
    }

    public String getZKNodeRoleStr() {
        return m_zkNodeRoleStr;
    }

    public Set<BackgroundJobType> getJobs() {
        return m_jobs;
    }

    /** The role with the given ZooKeeper name, or null. */
    public static BackgroundJobNodeRole getFromZKNodeRoleStr(String zkNodeRoleStr) {
        for (BackgroundJobNodeRole role : values()) {
            if (role.m_zkNodeRoleStr.equalsIgnoreCase(zkNodeRoleStr == null ? null : zkNodeRoleStr.trim())) {
                return role;
            }
        }
        return null;
    }
}
