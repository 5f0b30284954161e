/*
 * Stores and reads per-key view options for workbooks and projects, and gates edits on per-project
 * rights records. Reads start from every key's default and then apply stored values through
 * fromList. Writes run as the site's service-process user: they resolve the workbook or project by
 * LUID, check that the owning project holds a right for the key, then create or update a row
 * through the private createOrUpdate helpers. The try methods return null when the right is
 * missing, while the update methods throw NoRightToEditViewOptionException. Transactional methods
 * roll back on any exception.
 */
package com.elverel.domain.publicservice.viewoption;

import com.google.common.collect.Maps;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.publicservice.viewoption.entity.ProjectViewOption;
import com.elverel.domain.publicservice.viewoption.entity.ProjectViewOptionRight;
import com.elverel.domain.publicservice.viewoption.entity.ViewOptionKey;
import com.elverel.domain.publicservice.viewoption.entity.WorkbookViewOption;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring builds this bean lazily, on first use. The DAOs and authorization service come through
 * the constructor. The project and workbook services are field-injected after construction, so
 * they are still null while the constructor runs.
 */
@Lazy
@Service
public class ViewOptionServiceImpl implements IViewOptionService
{
    private final IWorkbookViewOptionDao m_workbookViewOptionDao;
    private final IProjectViewOptionDao m_projectViewOptionDao;
    private final IViewOptionKeyDao m_viewOptionKeyDao;
    private final IProjectViewOptionRightDao m_projectViewOptionRightDao;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    private IProjectService m_projectService;
    @Autowired
    private IWorkbookService m_workbookService;

    @Autowired
    public ViewOptionServiceImpl(
        IWorkbookViewOptionDao workbookViewOptionDao,
        IProjectViewOptionDao projectViewOptionDao,
        IViewOptionKeyDao viewOptionKeyDao,
        IProjectViewOptionRightDao projectViewOptionRightDao,
        IAuthorizationService authorizationService)
    {
        m_workbookViewOptionDao = workbookViewOptionDao;
        m_projectViewOptionDao = projectViewOptionDao;
        m_viewOptionKeyDao = viewOptionKeyDao;
        m_projectViewOptionRightDao = projectViewOptionRightDao;
        m_authorizationService = authorizationService;
    }

    /**
     * Takes the numeric workbook id, unlike the LUID-based write methods. Every key known to the
     * key DAO appears with its default value, and any non-null value stored for this workbook
     * replaces it. No rights check is made on reads.
     */
    @Override
    public ViewOptions getViewOptionsForWorkbook(Integer workbookId)
    {
        Collection<WorkbookViewOption> viewOptions = m_workbookViewOptionDao.fetchViewOptionsForWorkbook(workbookId);
        Collection<ViewOptionKey> defaults = m_viewOptionKeyDao.fetchAll();
        return fromList(viewOptions, defaults);
    }

    /**
     * Works like the workbook read, but over project rows; keys with nothing stored keep their
     * defaults.
     */
    @Override
    public ViewOptions getViewOptionForProject(Integer projectId)
    {
        Collection<ProjectViewOption> viewOptions = m_projectViewOptionDao.fetchViewOptionsForProject(projectId);
        Collection<ViewOptionKey> defaults = m_viewOptionKeyDao.fetchAll();
        return fromList(viewOptions, defaults);
    }

    /**
     * The right is checked on the workbook's parent project, not on the workbook.
     * MissingDataException is thrown only when keyType has no matching key record; a missing right
     * gives null instead.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public WorkbookViewOption tryUpdateViewOptionForWorkbook(String workbookLuid, ViewOptionKeyType keyType, String value, int siteId) throws MissingDataException
    {
        IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IWorkbook workbook = m_workbookService.getWorkbookByLuid(authenticatedUser, workbookLuid);
        ViewOptionKey key = getViewOptionKey(keyType);
        IProject project = m_projectService.getParentProjectForContentItem(authenticatedUser, workbook);
        // A project without a right for this key leaves the workbook untouched, and the caller
        // sees null.
        if(!doesProjectHaveRightToEditViewOptionKey(project.getLuid(), key, siteId))
        {
            return null;
        }
        return createOrUpdateWorkbookViewOption(workbook, key, value);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ProjectViewOption tryUpdateViewOptionForProject(String projectLuid, ViewOptionKeyType keyType, String value, int siteId) throws MissingDataException
    {
        // The key is resolved before any project lookup, so an unknown key type fails with
        // MissingDataException before the rights check runs.
        ViewOptionKey key = getViewOptionKey(keyType);
        if(!doesProjectHaveRightToEditViewOptionKey(projectLuid, key, siteId))
        {
            return null;
        }
        IAuthenticatedUser authenticatedServiceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IProject project = m_projectService.getProjectBySiteIdAndLuid(authenticatedServiceProcessUser, siteId, projectLuid);
        // The siteId passed here is written only when a new project row is created.
        return createOrUpdateProjectViewOption(project.getId(), key, value, siteId);
    }

    /**
     * Only the numeric project id is known here, so the site-less service user loads the project,
     * and the project's own site id is used for the check and the insert. A right is added only
     * when none exists, so repeat calls add nothing.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addRightToProject(Integer projectId, ViewOptionKey viewOptionKey)
    {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        IProject project = m_projectService.getProject(serviceUser, projectId);
        if(!doesProjectHaveRightToEditViewOptionKey(project.getLuid(), viewOptionKey, project.getSiteId()))
        {
            m_projectViewOptionRightDao.addRightToProject(projectId, viewOptionKey, project.getSiteId());
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeRightFromProject(Integer projectId, ViewOptionKey viewOptionKey)
    {
        // Stored project values for the key are deleted before the right itself, inside the same
        // transaction. This leaves the project with no value for a key it can no longer edit.
        m_projectViewOptionDao.deleteAllViewOptionsByKeyForProject(projectId, viewOptionKey);

        m_projectViewOptionRightDao.removeRightFromProject(projectId, viewOptionKey);
    }

    /**
     * The right exists exactly when the rights DAO returns a non-null record for the project's
     * numeric id and the key. The LUID is resolved to that id as the service user of the given
     * site.
     */
    @Override
    public boolean doesProjectHaveRightToEditViewOptionKey(String projectLuid, ViewOptionKey viewOptionKey, int siteId)
    {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IProject project = m_projectService.getProjectBySiteIdAndLuid(serviceUser, siteId, projectLuid);
        ProjectViewOptionRight projectViewOptionRight = m_projectViewOptionRightDao.fetchRightForProject(project.getId(), viewOptionKey);
        return projectViewOptionRight != null;
    }

    /**
     * Only keys the project has a right for appear in the result. Example: rights for keys A and B
     * with defaults "x" and "y", plus stored values A="z" and C="w", give {A="z", B="y"}; C is
     * dropped because the project has no right for it.
     */
    @Override
    public Map<ViewOptionKey, String> getEditableViewOptionsForProject(Integer projectId)
    {
        Map<ViewOptionKey, String> viewOptionMap = Maps.newHashMap();
        List<ProjectViewOptionRight> rightsForProject = m_projectViewOptionRightDao.fetchRightsForProject(projectId);
        for(ProjectViewOptionRight viewOptionRight : rightsForProject)
        {
            ViewOptionKey viewOptionKey = viewOptionRight.getViewOptionKey();
            // Seeding with the default makes a right with no stored value still appear in the map.
            viewOptionMap.put(viewOptionKey, viewOptionKey.getDefaultValue());
        }
        List<ProjectViewOption> viewOptions = m_projectViewOptionDao.fetchViewOptionsForProject(projectId);
        for(ProjectViewOption viewOption : viewOptions)
        {
            ViewOptionKey viewOptionKey = viewOption.getViewOptionKey();
            // This check keeps out stored values for keys the project holds no right for.
            if(viewOptionMap.containsKey(viewOptionKey))
            {
                viewOptionMap.put(viewOptionKey, viewOption.getValue());
            }
        }
        return viewOptionMap;
    }

    /**
     * Every known key is first mapped to false, then each key with a right is set to true. A key
     * that has a right but is not returned by fetchAll still ends up as true.
     */
    @Override
    public Map<ViewOptionKey, Boolean> getViewOptionRightsForProject(Integer projectId)
    {
        Map<ViewOptionKey, Boolean> viewOptionKeys = Maps.newHashMap();
        List<ViewOptionKey> keys = m_viewOptionKeyDao.fetchAll();
        for(ViewOptionKey key : keys)
        {
            viewOptionKeys.put(key, false);
        }
        List<ProjectViewOptionRight> rightsForProject = m_projectViewOptionRightDao.fetchRightsForProject(projectId);
        for(ProjectViewOptionRight right : rightsForProject)
        {
            viewOptionKeys.put(right.getViewOptionKey(), true);
        }
        return viewOptionKeys;
    }

    /**
     * The project is loaded before the check so its id can go into the exception message. If the
     * right is present, the value is created or updated just as in the try variant.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ProjectViewOption updateViewOptionForProject(String projectLuid, ViewOptionKey key, String value, Integer siteId) throws NoRightToEditViewOptionException
    {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IProject project = m_projectService.getProjectBySiteIdAndLuid(serviceUser, siteId, projectLuid);
        if(!doesProjectHaveRightToEditViewOptionKey(projectLuid, key, siteId))
        {
            throw new NoRightToEditViewOptionException("No right to edit ViewOption: " + key.getName() + " for projectId " + project.getId());
        }
        return createOrUpdateProjectViewOption(project.getId(), key, value, siteId);
    }

    /**
     * No rights check is made here. Each option row fetched for the old workbook gets the new
     * workbook's id and is passed to the DAO's merge. Both LUIDs must resolve for the site before
     * any row is touched.
     */
    @Override
    public void transferViewOptionsToNewWorkbook(String oldWorkbookLuid, String newWorkbookLuid, Integer siteId)
    {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IWorkbook oldWorkbook = m_workbookService.getWorkbookByLuid(serviceUser, oldWorkbookLuid);
        IWorkbook newWorkbook = m_workbookService.getWorkbookByLuid(serviceUser, newWorkbookLuid);

        List<WorkbookViewOption> workbookViewOptions = m_workbookViewOptionDao.fetchViewOptionsForWorkbook(oldWorkbook.getId());
        for(WorkbookViewOption viewOption : workbookViewOptions)
        {
            viewOption.setWorkbook(newWorkbook.getId());
            m_workbookViewOptionDao.merge(viewOption);
        }
    }

    /**
     * The copy itself is done by the DAO using the numeric project and workbook ids; no rights
     * check is made in this method.
     */
    @Override
    public void copyViewOptionsFromProjectToWorkbook(String projectLuid, String workbookLuid, Integer siteId)
    {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IWorkbook workbook = m_workbookService.getWorkbookByLuid(serviceUser, workbookLuid);
        IProject project = m_projectService.getProjectBySiteIdAndLuid(serviceUser, siteId, projectLuid);
        m_workbookViewOptionDao.copyViewOptionsFromProjectToWorkbook(project.getId(), workbook.getId());
    }

    /**
     * Converts the key type to its key record, so an unknown type throws MissingDataException
     * before any project lookup.
     */
    @Override
    public boolean doesProjectHaveRightToEditViewOptionKey(String projectLuid, ViewOptionKeyType viewOptionKeyType, Integer siteId) throws MissingDataException
    {
        return doesProjectHaveRightToEditViewOptionKey(projectLuid, getViewOptionKey(viewOptionKeyType), siteId);
    }

    /**
     * Resolves the key type, then calls the key overload directly. That call runs inside this
     * method's transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public WorkbookViewOption updateViewOptionForWorkbook(String workbookLuid, ViewOptionKeyType viewOptionKeyType, String value, Integer siteId) throws NoRightToEditViewOptionException, MissingDataException
    {
        ViewOptionKey key = getViewOptionKey(viewOptionKeyType);
        return updateViewOptionForWorkbook(workbookLuid, key, value, siteId);
    }

    /**
     * Like tryUpdateViewOptionForWorkbook, the check uses the parent project's right, but a
     * missing right throws instead of returning null.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public WorkbookViewOption updateViewOptionForWorkbook(String workbookLuid, ViewOptionKey key, String value, Integer siteId) throws NoRightToEditViewOptionException
    {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IWorkbook workbook = m_workbookService.getWorkbookByLuid(serviceUser, workbookLuid);
        IProject project = m_projectService.getParentProjectForContentItem(serviceUser, workbook);
        if(!doesProjectHaveRightToEditViewOptionKey(project.getLuid(), key, siteId))
        {
            throw new NoRightToEditViewOptionException("No right to edit ViewOption: " + key.getName() + " for projectId " + project.getId());
        }
        return createOrUpdateWorkbookViewOption(workbook, key, value);
    }

    /**
     * Removes every option row of the workbook; rights live on projects and are not touched.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteAllViewOptionsForWorkbook(String workbookLuid, int siteId)
    {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IWorkbook workbook = m_workbookService.getWorkbookByLuid(serviceUser, workbookLuid);
        m_workbookViewOptionDao.deleteAllViewOptionsForWorkbook(workbook.getId());
    }

    /**
     * Deletes the project's stored values only; its rights stay, so defaults still apply on later
     * reads.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteAllViewOptionsForProject(String projectLuid, int siteId)
    {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IProject project = m_projectService.getProjectBySiteIdAndLuid(serviceUser, siteId, projectLuid);
        m_projectViewOptionDao.deleteAllViewOptionsForProject(project.getId());
    }

    /**
     * Removes the rights only; the project's stored values are left in place.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeAllRightsFromProject(String projectLuid, int siteId)
    {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IProject project = m_projectService.getProjectBySiteIdAndLuid(serviceUser, siteId, projectLuid);
        m_projectViewOptionRightDao.removeAllRightsFromProject(project.getId());
    }

    @Override
    public List<ViewOptionKey> fetchAllKeys()
    {
        return m_viewOptionKeyDao.fetchAll();
    }

    /**
     * Returns the existing right when there is one, otherwise the newly added one. Unlike the
     * Integer overload, the site id comes from the caller.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ProjectViewOptionRight addRightToProject(String projectLuid, ViewOptionKey viewOptionKey, int siteId)
    {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IProject project = m_projectService.getProjectBySiteIdAndLuid(serviceUser, siteId, projectLuid);
        ProjectViewOptionRight projectViewOptionRight = m_projectViewOptionRightDao.fetchRightForProject(project.getId(), viewOptionKey);
        if(projectViewOptionRight == null)
        {
            return m_projectViewOptionRightDao.addRightToProject(project.getId(), viewOptionKey, siteId);
        }
        return projectViewOptionRight;
    }

    @Override
    public ProjectViewOption findProjectViewOptionById(int id)
    {
        return m_projectViewOptionDao.findById(id);
    }

    @Override
    public ProjectViewOptionRight findProjectViewOptionRightById(int id)
    {
        return m_projectViewOptionRightDao.findById(id);
    }

    /**
     * Fetch-or-create by workbook id and key. An existing row only has its value changed in place,
     * with no persist or merge call. A new row gets its key, workbook id and value set before it
     * is persisted.
     */
    private WorkbookViewOption createOrUpdateWorkbookViewOption(IWorkbook workbook, ViewOptionKey key, String value)
    {
        WorkbookViewOption viewOption = m_workbookViewOptionDao.fetchViewOptionForWorkbook(workbook.getId(), key);
        if(viewOption != null)
        {
            viewOption.setValue(value);
            return viewOption;
        }
        viewOption = new WorkbookViewOption();
        viewOption.setViewOptionKey(key);
        viewOption.setWorkbook(workbook.getId());
        viewOption.setValue(value);
        m_workbookViewOptionDao.persist(viewOption);
        return viewOption;
    }

    /**
     * Same fetch-or-create pattern for projects. siteId is set only on new rows, so an existing
     * row keeps the site id it already has.
     */
    private ProjectViewOption createOrUpdateProjectViewOption(Integer projectId, ViewOptionKey key, String value, Integer siteId)
    {
        ProjectViewOption viewOption = m_projectViewOptionDao.fetchViewOptionForProject(projectId, key);
        if(viewOption != null)
        {
            viewOption.setValue(value);
            return viewOption;
        }
        viewOption = new ProjectViewOption();
        viewOption.setViewOptionKey(key);
        viewOption.setProjectId(projectId);
        viewOption.setValue(value);
        viewOption.setSiteId(siteId);
        m_projectViewOptionDao.persist(viewOption);
        return viewOption;
    }

    /**
     * Searches all sites with the site-less service user and throws MissingDataException when no
     * workbook has the id.
     */
    private IWorkbook getWorkbook(int workbookId) throws MissingDataException
    {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        IWorkbook workbook = m_workbookService.findByIdAllSites(serviceUser, workbookId);
        if(workbook == null)
        {
            throw new MissingDataException("Could not find workbook with id: " + workbookId, new ServerStatusInfo(new TableauErrorCode(-1198073102), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        return workbook;
    }

    /**
     * Looks the key up by its exact name; a null result becomes MissingDataException carrying the
     * error code shown.
     */
    private ViewOptionKey getViewOptionKey(String name) throws MissingDataException
    {
        ViewOptionKey viewOptionKey = m_viewOptionKeyDao.findByName(name);
        if(viewOptionKey == null)
        {
            throw new MissingDataException("Could not find ViewOptionKey with name: " + name, new ServerStatusInfo(new TableauErrorCode(1393080942), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        return viewOptionKey;
    }

    /**
     * Uses the type's toString as the lookup name, so a key record must be stored under exactly
     * that string.
     */
    private ViewOptionKey getViewOptionKey(ViewOptionKeyType viewOptionKeyType) throws MissingDataException
    {
        return getViewOptionKey(viewOptionKeyType.toString());
    }

    /**
     * Static and package-visible, so it can be used without a service instance. Defaults are added
     * first and stored values after them, so a stored value is applied after its key's default.
     */
    static ViewOptions fromList(Collection<? extends ViewOption> list, Collection<ViewOptionKey> defaults)
    {
        ViewOptions viewOptions = new ViewOptions();
        for(ViewOptionKey viewOptionKey : defaults)
        {
            ViewOptionKeyType.addToViewOptions(viewOptionKey, viewOptionKey.getDefaultValue(), viewOptions);
        }
        for(ViewOption attributeValue : list)
        {
            final ViewOptionKey key = attributeValue.getViewOptionKey();
            final String value = attributeValue.getValue();
            // A stored null is skipped, so the key keeps its default. Example: default "true" with
            // a stored null stays "true"; a stored "false" is applied instead.
            if(value != null)
            {
                ViewOptionKeyType.addToViewOptions(key, attributeValue.getValue(), viewOptions);
            }
        }
        return viewOptions;
    }
}
