/*
 * Resolves permission set classes in two ways. A fixed table built at class load says which
 * classes apply to each authorizable type and which database table holds that type. A lazily
 * loaded cache maps each PermissionSetClass to its database entity. getId, getEntity and
 * getPermissionSetClassEntities read the cache through getPermissionSetCache. That method loads
 * every class row through IPermissionSetClassDao on first use and stores the result in a static
 * field shared by all instances. The two static maps are handed to callers directly, not copied.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.PermissionSetUseCase;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @see PermissionSetUseCase
 */
@Component
public class PermissionSetClassHelper
{
    /**
     * Used only to fill the cache the first time it is read.
     */
    private final IPermissionSetClassDao m_permissionSetClassDao;
    /**
     * Stays null until the first cache read; volatile so a map published by one thread is seen
     * complete by others that skip the lock.
     */
    private volatile static Map<PermissionSetClass, PermissionSetClassEntity> s_permissionSetByClass = null;
    /**
     * Guards the one-time load so that concurrent first callers query the database only once.
     */
    private static final Object LOCK = new Object();

    // Maps authorizable types to permission set classes
    static private Map<AuthorizableType, List<PermissionSetClass>> s_authorizationTypeToPermissionSetClass = new HashMap<>();
    // Maps authorizable types to their corresponding database table names
    static public Map<AuthorizableType, String> s_authorizationTypeToDBTableName = new HashMap<>();

    /**
     * Runs once when the class loads. Project maps to three classes; every other listed type maps
     * to VIEW alone.
     */
    static
    {
        // For project only PROJECT_LEADER, INHERITED_PROJECT_LEADER and VIEW classes are included
        List<PermissionSetClass> projectList = new ArrayList<>();
        // Callers iterating the Project list see this order: PROJECT_LEADER,
        // INHERITED_PROJECT_LEADER, VIEW.
        projectList.add(PermissionSetClass.PROJECT_LEADER);
        projectList.add(PermissionSetClass.INHERITED_PROJECT_LEADER);
        projectList.add(PermissionSetClass.VIEW);
        s_authorizationTypeToPermissionSetClass.put(AuthorizableType.Project, projectList);

        // All other types of authorizable resource updates include only permission set class VIEW
        List<PermissionSetClass> viewList = new ArrayList<>();
        // All the VIEW-only types share this one list instance, so a change made through one key
        // is seen by all of them.
        viewList.add(PermissionSetClass.VIEW);
        s_authorizationTypeToPermissionSetClass.put(AuthorizableType.Database, viewList);
        s_authorizationTypeToPermissionSetClass.put(AuthorizableType.Table, viewList);
        s_authorizationTypeToPermissionSetClass.put(AuthorizableType.Datasource, viewList);
        s_authorizationTypeToPermissionSetClass.put(AuthorizableType.Flow, viewList);
        // FlowDraft has a class entry but no table-name entry below, so looking it up in the
        // table-name map yields null.
        s_authorizationTypeToPermissionSetClass.put(AuthorizableType.FlowDraft, viewList);
        s_authorizationTypeToPermissionSetClass.put(AuthorizableType.View, viewList);
        s_authorizationTypeToPermissionSetClass.put(AuthorizableType.Workbook, viewList);
        s_authorizationTypeToPermissionSetClass.put(AuthorizableType.DataRole, viewList);
        s_authorizationTypeToPermissionSetClass.put(AuthorizableType.Lens, viewList);
        s_authorizationTypeToPermissionSetClass.put(AuthorizableType.Metric, viewList);
        s_authorizationTypeToPermissionSetClass.put(AuthorizableType.Collection, viewList);
        s_authorizationTypeToPermissionSetClass.put(AuthorizableType.PublishedConnection, viewList);
        s_authorizationTypeToPermissionSetClass.put(AuthorizableType.PConnTable, viewList);

        // Table names for each type; Project, for example, resolves to projects.
        s_authorizationTypeToDBTableName.put(AuthorizableType.Project, "projects");
        s_authorizationTypeToDBTableName.put(AuthorizableType.Database, "database_assets");
        s_authorizationTypeToDBTableName.put(AuthorizableType.Table, "table_assets");
        s_authorizationTypeToDBTableName.put(AuthorizableType.Datasource, "datasources");
        s_authorizationTypeToDBTableName.put(AuthorizableType.Flow, "flows");
        s_authorizationTypeToDBTableName.put(AuthorizableType.View, "views");
        s_authorizationTypeToDBTableName.put(AuthorizableType.Workbook, "workbooks");
        s_authorizationTypeToDBTableName.put(AuthorizableType.DataRole, "data_roles");
        s_authorizationTypeToDBTableName.put(AuthorizableType.Lens, "lenses");
        s_authorizationTypeToDBTableName.put(AuthorizableType.Metric, "metrics");
        s_authorizationTypeToDBTableName.put(AuthorizableType.Collection, "asset_lists");
        s_authorizationTypeToDBTableName.put(AuthorizableType.PublishedConnection, "published_connections");
        s_authorizationTypeToDBTableName.put(AuthorizableType.PConnTable, "published_connection_tables");
    }

    @Autowired
    public PermissionSetClassHelper(IPermissionSetClassDao permissionSetClassDao)
    {
        m_permissionSetClassDao = permissionSetClassDao;
    }

    private Map<PermissionSetClass, PermissionSetClassEntity> getPermissionSetCache()
    {
        // The unlocked first check spares every call after the load from taking the lock.
        if (s_permissionSetByClass == null)
        {
            synchronized (LOCK)
            {
                // Second check under the lock, so a thread that waited while another thread loaded
                // does not load again.
                if (s_permissionSetByClass == null)
                {
                    // Built in a local map and assigned only when complete, so no reader ever sees
                    // a partly filled cache.
                    Map<PermissionSetClass, PermissionSetClassEntity> permissionSetByClass = new HashMap<>();
                    for (PermissionSetClassEntity entity : m_permissionSetClassDao.getAll())
                    {
                        // Keys come from each row's name through valueOf. A name matching no enum
                        // constant throws IllegalArgumentException and leaves the cache null for
                        // the next call to retry. Rows with the same name keep the last one read.
                        permissionSetByClass.put(PermissionSetClass.valueOf(entity.getName()), entity);
                    }
                    s_permissionSetByClass = permissionSetByClass;
                }
            }
        }
        return s_permissionSetByClass;
    }

    public int getId(PermissionSetClass clazz)
    {
        // Throws NullPointerException when clazz has no row, because the map lookup returns null.
        return getPermissionSetCache().get(clazz).getId();
    }

    public PermissionSetClassEntity getEntity(PermissionSetClass clazz)
    {
        // Returns null when clazz has no matching row.
        return getPermissionSetCache().get(clazz);
    }

    public List<PermissionSetClass> getPermissionSetClasses(AuthorizableType authorizableType)
    {
        // For example, Project yields [PROJECT_LEADER, INHERITED_PROJECT_LEADER, VIEW] and
        // Workbook yields [VIEW]; the shared static list itself is returned.
        List<PermissionSetClass> result = s_authorizationTypeToPermissionSetClass.get(authorizableType);

        // Reached for any type not registered in the static block; a null type instead fails with
        // NullPointerException when the meter name calls toString.
        if (result == null)
        {
            // Counts the miss under
            // service.authorization.getPermissionSetClasses.unexpectedAuthorizableType followed by
            // the type name, before throwing.
            Instrumentation.meter(
                String.join(
                    ".",
                    "service.authorization",
                    "getPermissionSetClasses",
                    "unexpectedAuthorizableType",
                    authorizableType.toString()
                )
            );
            throw new TableauRuntimeException(
                "Unknown authorizable type " + authorizableType,
                new ServerStatusInfo(
                    new TableauErrorCode(-765304364),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN
                )
            );
        }

        return result;
    }

    public List<PermissionSetClassEntity> getPermissionSetClassEntities(PermissionSetUseCase usecase)
    {
        // Keeps the order of usecase.getValue(); a class with no database row adds a null entry
        // instead of being skipped.
        List<PermissionSetClassEntity> permissionSetClassesEntities = new ArrayList<>();

        for (PermissionSetClass permissionSetClass: usecase.getValue())
        {
            permissionSetClassesEntities.add(this.getEntity(permissionSetClass));
        }
        return permissionSetClassesEntities;
    }

    public Map<AuthorizableType, List<PermissionSetClass>> getAuthorizationTypeToPermissionSetClass()
    {
        // Returns the live static map, so a caller's put or remove changes it for every instance.
        return s_authorizationTypeToPermissionSetClass;
    }

    public Map<AuthorizableType, String> getAuthorizationTypeToDBTableName()
    {
        // Returns the live static map, shared in the same way as the class map.
        return s_authorizationTypeToDBTableName;
    }
}
