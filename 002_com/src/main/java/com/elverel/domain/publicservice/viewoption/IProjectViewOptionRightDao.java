package com.elverel.domain.publicservice.viewoption;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.publicservice.viewoption.entity.ProjectViewOptionRight;
import com.elverel.domain.publicservice.viewoption.entity.ViewOptionKey;

import java.util.List;

/**
 * DAO for managing project view options rights.
 */

public interface IProjectViewOptionRightDao extends IBaseDao<ProjectViewOptionRight> {

    /**
     * Fetch a specific view option right for the project.
     * 
     * @param projectId
     *            the id of the project to fetch view option for.
     * @param key
     *            the view option to fetch
     * @return
     */
    ProjectViewOptionRight fetchRightForProject(Integer projectId, ViewOptionKey key);

    /**
     * Fetch a list of all view options set on the view option rights for given project.
     * 
     * @param projectId
     *            the id of the project to fetch rights for
     *            @return
     */
    List<ProjectViewOptionRight> fetchRightsForProject(Integer projectId);

    /**
     * Add the given view option right for the given project.
     * 
     * @param projectId
     * @param key
     * @param siteId
     * @return
     */
    ProjectViewOptionRight addRightToProject(Integer projectId, ViewOptionKey key, Integer siteId);

    /**
     * Remove the matching right from the project.
     * 
     * @param projectId
     * @param key
     */
    void removeRightFromProject(Integer projectId, ViewOptionKey key);

    /**
     * Remove all view option rights for a given project.
     * 
     * @param projectId
     */
    void removeAllRightsFromProject(int projectId);
}
