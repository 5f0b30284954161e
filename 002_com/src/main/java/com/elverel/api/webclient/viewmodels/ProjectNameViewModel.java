/*
 * Exposes a project's id, name, count and an optional map from ContentType to lists of integer
 * ids. The id and count are returned as strings, and a null id or count stays null instead of
 * being converted.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.ContentType;

import java.util.List;
import java.util.Map;

public class ProjectNameViewModel {

    private Integer m_projectId;
    private String m_projectName;
    private Map<ContentType, List<Integer>> m_contents;
    private Integer m_count;

    /**
     * This constructor leaves contents null, so getContents returns null for objects built this
     * way.
     */
    public ProjectNameViewModel(Integer projectId, String projectName,
                                Integer count) {
        this.m_projectId = projectId;
        this.m_projectName = projectName;
        this.m_count = count;
        this.m_contents =  null;
    }

    public ProjectNameViewModel(Integer projectId, String projectName,
                                Integer count, Map<ContentType, List<Integer>> contents) {
        this.m_projectId = projectId;
        this.m_projectName = projectName;
        this.m_count = count;
        this.m_contents = contents;
    }

    /**
     * The null check comes first because converting a null Integer would throw; an id of 42 yields
     * "42" and a null id yields null.
     */
    public String getId() {
        return (this.m_projectId == null) ? null : Integer.toString(this.m_projectId);
    }

    public String getName() {
        return this.m_projectName;
    }

    public String getCount() {
        return (this.m_count == null) ? null : this.m_count.toString();
    }

    /**
     * Returns the stored map itself, so callers see and can change the same instance.
     */
    public Map<ContentType, List<Integer>> getContents() {
        return m_contents;
    }
}
