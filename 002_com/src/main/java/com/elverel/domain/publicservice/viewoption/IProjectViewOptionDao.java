package com.elverel.domain.publicservice.viewoption;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.publicservice.viewoption.entity.ProjectViewOption;
import com.elverel.domain.publicservice.viewoption.entity.ViewOptionKey;

import java.util.List;

/**
 * Data access object to manipulate ProjectViewOption entities
 */

public interface IProjectViewOptionDao extends IBaseDao<ProjectViewOption> {

    /**
     * Fetch a list of all view options set for the project.
     *
     * @param projectId
     *            the id of the project to fetch view options for
     * @return
     */
    List<ProjectViewOption> fetchViewOptionsForProject(Integer projectId);

    /**
     * Fetch the value of a specific view option for the project.
     *
     * @param projectId
     *            the id of the project to fetch view option for.
     * @param key
     *            the view option to fetch
     * @return
     */
    ProjectViewOption fetchViewOptionForProject(Integer projectId, ViewOptionKey key);

    /**
     * Removes every view option row of the project in one bulk delete, whatever the key.
     */
    void deleteAllViewOptionsForProject(int projectId);

    /**
     * Removes only the project's rows with this key; rows with other keys stay.
     */
    void deleteAllViewOptionsByKeyForProject(Integer projectId, ViewOptionKey viewOption);
}
