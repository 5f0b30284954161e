package com.elverel.domain.content.publishing;

import com.elverel.domain.authorization.ExplicitPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds all the explicit permissions on a single Workbook or Datasource.  That includes permissions on the base
 * object as well as permissions for individual views.
 */
public class ExplicitPermissionsData
{
    /**
     * Stays null until setBasePermissions is called.
     */
    private List<ExplicitPermission> m_basePermissions;
    private Map<String, List<ExplicitPermission>> m_viewPermissionsByRepositoryUrl =
        new HashMap<String, List<ExplicitPermission>>();
    // This map is used to look up view-level permissions if the view doesn't have a repository url.
    private Map<String, List<ExplicitPermission>> m_viewPermissionsByName =
        new HashMap<String, List<ExplicitPermission>>();


    public List<ExplicitPermission> getBasePermissions()
    {
        return m_basePermissions;
    }


    public void setBasePermissions(List<ExplicitPermission> basePermissions)
    {
        m_basePermissions = basePermissions;
    }


    /**
     * Looks up by repository url first and falls back to the view name. Returns null when neither
     * map has an entry. A null url never matches, because setViewPermissions never stores a null
     * url key.
     */
    public List<ExplicitPermission> getViewPermissions(String viewRepositoryUrl, String viewName)
    {
        List<ExplicitPermission> viewPermissions = m_viewPermissionsByRepositoryUrl.get(viewRepositoryUrl);
        if (viewPermissions != null)
        {
            return viewPermissions;
        }
        viewPermissions = m_viewPermissionsByName.get(viewName);
        if (viewPermissions != null)
        {
            return viewPermissions;
        }
        return null;
    }


    /**
     * Always indexes by name, even when a url is given, so a later lookup without a url still
     * finds the entry. A repeated name or url replaces the earlier list.
     */
    public void setViewPermissions(String viewRepositoryUrl, String viewName, List<ExplicitPermission> viewPermissions)
    {
        // The viewRepositoryUrl may be null.  In that case we have to resort to indexing off of the view name.
        if (viewRepositoryUrl != null)
        {
            m_viewPermissionsByRepositoryUrl.put(viewRepositoryUrl, viewPermissions);
        }
        m_viewPermissionsByName.put(viewName, viewPermissions);
    }
}
