package com.elverel.domain.publicservice.viewoption;

import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.publicservice.viewoption.entity.ProjectViewOption;
import com.elverel.domain.publicservice.viewoption.entity.ProjectViewOptionRight;
import com.elverel.domain.publicservice.viewoption.entity.ViewOptionKey;
import com.elverel.domain.publicservice.viewoption.entity.WorkbookViewOption;

import java.util.List;
import java.util.Map;

/**
 * Reads and edits view options at workbook and project level. It also manages the per-project
 * rights that decide which keys a project may edit.
 */
public interface IViewOptionService {

    /**
     * Returns the combined ViewOptions for one workbook.
     */
    public abstract ViewOptions getViewOptionsForWorkbook(Integer workbookId);

    /**
     * The name is singular, yet it returns the same ViewOptions aggregate as the workbook method.
     */
    public abstract ViewOptions getViewOptionForProject(Integer projectId);

    /**
     * Overload keyed by a ViewOptionKey entity. The ViewOptionKeyType overload also declares
     * MissingDataException.
     */
    public abstract WorkbookViewOption updateViewOptionForWorkbook(
            String userId, ViewOptionKey viewOptionKey, String value,
            Integer workbookId) throws NoRightToEditViewOptionException;

    /**
     * Declares the checked NoRightToEditViewOptionException, so callers must handle the case where
     * a project lacks the right for the key.
     */
    public abstract ProjectViewOption updateViewOptionForProject(
            String userId, ViewOptionKey viewOptionKey, String value,
            Integer projectId) throws NoRightToEditViewOptionException;

    /**
     * Adds a right to a project.
     * 
     * @param projectId
     * @param key
     */
    public abstract void addRightToProject(Integer projectId,
            ViewOptionKey key);

    /**
     * Removes a right from a project.
     * 
     * @param projectId
     * @param key
     */
    public abstract void removeRightFromProject(Integer projectId,
            ViewOptionKey key);

    /**
     * Overload taking a ViewOptionKey and a primitive int project id. The ViewOptionKeyType
     * overload takes a boxed Integer and declares MissingDataException.
     */
    public abstract boolean doesProjectHaveRightToEditViewOptionKey(
            String name, ViewOptionKey viewOptionKey, int projectId);

    /**
     * Gets a map of all possible ViewOptionKeys and whether the given project
     * has the right or not.
     * 
     * @param projectId
     * @return
     */
    public abstract Map<ViewOptionKey, Boolean> getViewOptionRightsForProject(
            Integer projectId);

    /**
     * Gets a Map of all the viewOptionKeys that have been associated with the
     * Project and the value that has been set for the WorkbookViewOption. The
     * Map will contain null if no value has been set, if the ViewOption of the
     * key has been set, the corresponding value.
     * 
     * @param projectId
     * @return
     * @throws MissingDataException
     */
    public abstract Map<ViewOptionKey, String> getEditableViewOptionsForProject(
            Integer projectId) throws MissingDataException;

    /**
     * Transfers the ViewOptions associated with the workbookLuid to the
     * workbookId
     * 
     * @param userLuid
     * @param workbookLuid
     * @param workbookId
     */
    public abstract void transferViewOptionsToNewWorkbook(String userLuid,
            String workbookLuid, Integer workbookId);

    /**
     * Creates a workbookViewOption for each projectViewOption associated with
     * the given projectLuid for the new workbook with the given workbookId.
     * 
     * @param userLuid
     * @param projectLuid
     * @param workbookId
     */
    public abstract void copyViewOptionsFromProjectToWorkbook(String userLuid,
            String projectLuid, Integer workbookId);

    /**
     * Returns true if a project has the right to add a view option for that
     * viewOptionKeyName. It will return false if the project does not have that
     * ability.
     * 
     * @param userLuid
     * @param viewOptionKeyName
     * @param projectId
     * @return
     * @throws MissingDataException
     */
    public abstract boolean doesProjectHaveRightToEditViewOptionKey(
            String userLuid, ViewOptionKeyType viewOptionKeyName,
            Integer projectId) throws MissingDataException;

    /**
     * Returns null if the update does not succeed.
     * 
     * @param userLuid
     * @param viewOptionKeyName
     * @return
     */
    public abstract WorkbookViewOption tryUpdateViewOptionForWorkbook(
            String userLuid, ViewOptionKeyType viewOptionKeyName,
            String valueString, int workbookId) throws MissingDataException;

    /**
     * Project counterpart of tryUpdateViewOptionForWorkbook, returning a ProjectViewOption instead
     * of a WorkbookViewOption.
     */
    public abstract ProjectViewOption tryUpdateViewOptionForProject(
            String userLuid, ViewOptionKeyType viewOptionKeyName,
            String valueString, int projectId) throws MissingDataException;

    /**
     * Overload keyed by a ViewOptionKeyType. It declares both the missing-right and the
     * missing-data exceptions.
     */
    public abstract WorkbookViewOption updateViewOptionForWorkbook(String userLuid,
            ViewOptionKeyType viewOptionKeyName, String value,
            Integer workbookId) throws NoRightToEditViewOptionException, MissingDataException;

    /**
     * The first argument is a view option key luid, not a user luid as in the neighbouring
     * methods.
     */
    public abstract void deleteAllViewOptionsForWorkbook(String viewOptionKeyLuid,
            int workbookId);

    /**
     * The first argument is a view option key luid. The project id is a primitive int, so it
     * cannot be null.
     */
    public abstract void deleteAllViewOptionsForProject(String viewOptionKeyLuid,
            int projectId);

    /**
     * Deletes all of the rights for a project
     * @param userLuid
     * @param projectId
     */
    public abstract void removeAllRightsFromProject(String userLuid,
            int projectId);

    /**
     * Fetch all of the ViewOptionKeys out of the database.
     * @return
     */
    public abstract List<ViewOptionKey> fetchAllKeys();

    /**
     * This method will return existing rights/add a right for the specific
     * project and return the added right.
     * @param userLuid
     * @param voKey
     * @param projectId
     * @return
     */
    public ProjectViewOptionRight addRightToProject(String userLuid,
            ViewOptionKey voKey, int projectId);
    
    /**
     * Finds the ProjectViewOption with the specified id.
     */
    public abstract ProjectViewOption findProjectViewOptionById(int id);
    
    /**
     * Finds the ProjectViewOptionRight with the specified id.
     */
    public abstract ProjectViewOptionRight findProjectViewOptionRightById(int id);

}
