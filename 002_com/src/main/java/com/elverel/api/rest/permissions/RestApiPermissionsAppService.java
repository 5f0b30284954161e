/*
 * Exposes REST operations that add, delete and query explicit permissions on databases, tables,
 * datasources, projects, collections, views, workbooks and metrics, plus permission templates
 * (default permissions) on projects and databases. A typical write parses the payload into
 * ExplicitPermission objects, resolves the target by its luid for the calling user, enforces
 * resource rules such as the embedded or locked database checks, and then hands off to the shared
 * addPermissionsForResource or deletePermissionForResource helpers, which call the authorization
 * service and turn its domain exceptions into REST exceptions with localization keys. Add and
 * query calls then re-read the stored permissions through the permission helper and build a
 * TsResponse with ViewModelObjectFactory. Template calls go through
 * addContainerPermissionTemplates and deleteContainerPermissionTemplate instead. The class keeps
 * no mutable state of its own; every field is an injected collaborator, a constant or the logger.
 */
package com.elverel.api.rest.permissions;

import com.google.common.collect.Sets;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.Grantee;
import com.elverel.api.rest.util.GranteeViewModel;
import com.elverel.api.rest.util.RestApiCapability;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiParser;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DatabaseType;
import com.elverel.api.rest.viewmodels.PermissionsType;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.ICapability;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.IPermission.ExplicitPermissionMode;
import com.elverel.domain.authorization.IPermission.GranteeType;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.authorization.IPermissionTemplate.TemplateType;
import com.elverel.domain.authorization.exceptions.InvalidCapabilityException;
import com.elverel.domain.authorization.exceptions.PermissionConflictException;
import com.elverel.domain.authorization.exceptions.errorcodes.AuthorizationErrorCode;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean whose collaborators all arrive through the constructor. Each public method is
 * self-contained: it resolves its own resource, does its own checks and builds its own response,
 * so calls need no particular order between them.
 */
@Service
public class RestApiPermissionsAppService implements IRestApiPermissionsAppService
{
    private final RestApiParser m_restApiParser;
    private final IDatabaseService m_databaseService;
    private final RestApiPermissionHelper m_permissionHelper;
    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;
    private final IGroupService m_groupService;
    private final RestApiHelper m_restApiHelper;
    private final IProjectService m_projectService;
    private final IDatasourceService m_datasourceService;
    private final IWorkbookService m_workbookService;
    private final IMetricService m_metricService;
    private final IFeatureActivationService m_featureActivationService;
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;
    /**
     * Shared immutable empty set, passed as the "to add" argument when a single template is
     * removed, so that setPermissionTemplates only deletes and grants nothing new.
     */
    private static final Set<ExplicitPermission> EMPTY_PERMISSIONS = Collections.emptySet();
    /**
     * Used only by deletePermissionTemplate, to log a successful template deletion at debug level.
     */
    private final Logger m_logger = LoggerFactory.getLogger(RestApiPermissionsAppService.class);

    /**
     * Constructor injection; each argument is kept unchanged in the matching final field, and the
     * feature activation service arrives as the parameter fas.
     */
    @Autowired
    public RestApiPermissionsAppService(final RestApiParser restApiParser,
            final IDatabaseService databaseService,
            final RestApiPermissionHelper permissionHelper,
            final IAuthorizationService authorizationService,
            final IUserService userService,
            final IGroupService groupService,
            final RestApiHelper restApiHelper,
            final IProjectService projectService,
            final IDatasourceService datasourceService,
            final IWorkbookService workbookService,
            final IMetricService metricService,
            final IFeatureActivationService fas,
            final IDatabaseServiceFeatures databaseServiceFeatures)
    {
        m_restApiParser = restApiParser;
        m_databaseService = databaseService;
        m_permissionHelper = permissionHelper;
        m_authorizationService = authorizationService;
        m_userService = userService;
        m_groupService = groupService;
        m_restApiHelper = restApiHelper;
        m_projectService = projectService;
        m_datasourceService = datasourceService;
        m_workbookService = workbookService;
        m_metricService = metricService;
        m_featureActivationService = fas;
        m_databaseServiceFeatures = databaseServiceFeatures;
    }

    /**
     * Grants explicit permissions on a non-embedded database and returns every grantee permission
     * now stored on it, not only the ones in this request.
     */
    @Override
    public TsResponse addDatabasePermissions(final IAuthenticatedUser authUser,
            final String databaseLuid,
            final PermissionsType permissionsPayload)
    {
        // The payload is parsed before the database is looked up, so a malformed payload is
        // reported before any forbidden or not-found error for the luid.
        Set<ExplicitPermission> explicitPermissions =
                m_restApiParser.getExplicitPermissions(authUser, permissionsPayload, authUser.getSiteId());

        IDatabase database;
        try
        {
            // A visibility failure becomes a 403 carrying the caller's name and the luid, and a
            // missing database becomes a 404 with DATABASE_NOT_FOUND; nothing is written in either
            // case.
            database = m_databaseService.getDatabaseByLuid(authUser, databaseLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.database.add_permission", e, authUser.getName(), databaseLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATABASE_NOT_FOUND,
                    "errors.resource_not_found.detail.database",
                    e, databaseLuid);
        }

        // Embedded databases hold no explicit permissions, so the request is rejected with a 400
        // before the authorization service is called.
        if (database.getIsEmbedded())
        {
            throw new BadRequestRestException("An embedded database does not have explicit permissions.",
                    RestApiErrorResponseCode.NO_EXPLICIT_PERMISSIONS_FOR_EMBEDDED,
                    "errors.bad_request.detail.database.add_permission_to_embedded", databaseLuid);
        }
        // DATABASE_NOT_FOUND is passed so that a ContentNotFoundException raised during the write
        // gives the same 404 code as a failed lookup above.
        addPermissionsForResource(authUser, AuthorizableType.DATABASE,
                database.getId(), databaseLuid, explicitPermissions,
                RestApiErrorResponseCode.DATABASE_NOT_FOUND);
        // Permissions are read back after the write instead of echoing the payload, so the
        // response also shows grants that existed before this call.
        final List<GranteeViewModel> newPermissions =
                m_permissionHelper.getGranteePermissionsForContent(authUser, AuthorizableType.DATABASE,
                        database.getId(), databaseLuid);

        return ViewModelObjectFactory.createDatabasePermissionsResponse(database, newPermissions);
    }

    /**
     * Removes one explicit permission, named by grantee, capability name and mode, from a
     * non-embedded database; the lookup and embedded checks mirror addDatabasePermissions, with
     * delete-specific message keys.
     */
    @Override
    public void deleteDatabasePermission(final IAuthenticatedUser authUser,
            final String databaseLuid,
            final GranteeType granteeType,
            final String granteeLuid,
            final String capabilityName,
            final String capabilityMode)
    {
        IDatabase database;
        try
        {
            database = m_databaseService.getDatabaseByLuid(authUser, databaseLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.database.delete_permission", e, authUser.getName(), databaseLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATABASE_NOT_FOUND,
                    "errors.resource_not_found.detail.database", e, databaseLuid);
        }

        if (database.getIsEmbedded())
        {
            throw new BadRequestRestException("An embedded database does not have explicit permissions.",
                    RestApiErrorResponseCode.NO_EXPLICIT_PERMISSIONS_FOR_EMBEDDED,
                    "errors.bad_request.detail.database.delete_permission_for_embedded", databaseLuid);
        }
        // Grantee resolution, capability parsing and exception translation all happen in
        // deletePermissionForResource.
        deletePermissionForResource(authUser, AuthorizableType.DATABASE,
                database.getId(), databaseLuid, granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    /**
     * Read-only counterpart of addDatabasePermissions: the same lookup and embedded check, then
     * the stored grantee permissions are returned without any write.
     */
    @Override
    public TsResponse getDatabasePermissions(final IAuthenticatedUser authUser,
            final String databaseLuid)
    {
        IDatabase database;
        try
        {
            database = m_databaseService.getDatabaseByLuid(authUser, databaseLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.database.query_permissions", e, authUser.getName(), databaseLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATABASE_NOT_FOUND,
                    "errors.resource_not_found.detail.database", e, databaseLuid);
        }

        if (database.getIsEmbedded())
        {
            throw new BadRequestRestException("An embedded database does not have explicit permissions.",
                    RestApiErrorResponseCode.NO_EXPLICIT_PERMISSIONS_FOR_EMBEDDED,
                    "errors.bad_request.detail.database.get_permission_for_embedded", databaseLuid);
        }
        final List<GranteeViewModel> permissions = m_permissionHelper.getGranteePermissionsForContent(authUser,
                AuthorizableType.DATABASE, database.getId(), databaseLuid);

        return ViewModelObjectFactory.createDatabasePermissionsResponse(database, permissions);
    }

    /**
     * Database templates are always table templates here: the container type is fixed to Database
     * and the template type to Table, whatever the payload holds.
     */
    @Override
    public TsResponse addDatabasePermissionTemplates(IAuthenticatedUser authUser,
            String databaseLuid,
            PermissionsType permissionsPayload)
    {
        return addContainerPermissionTemplates(authUser, ContainerType.Database, databaseLuid,
                IPermissionTemplate.TemplateType.Table, permissionsPayload);
    }

    /**
     * Deletes one table template from a database through the shared container path, which also
     * enforces effective ownership and the embedded check.
     */
    @Override
    public void deleteDatabasePermissionTemplate(IAuthenticatedUser authUser,
            String databaseLuid,
            GranteeType granteeType,
            String granteeLuid,
            String capabilityName,
            String capabilityMode)
    {
        deleteContainerPermissionTemplate(authUser, ContainerType.Database,
                databaseLuid, granteeType, granteeLuid, capabilityName, capabilityMode,
                IPermissionTemplate.TemplateType.Table);
    }

    /**
     * Returns the table templates of a database. Lookup failures are left to
     * RestApiHelper.getDatabase; only PermissionDeniedException is translated here, into the
     * table-template query code.
     */
    @Override
    public TsResponse getDatabasePermissionTemplatesForTables(IAuthenticatedUser authUser,
            String databaseLuid)
    {
        try
        {
            // Unlike the explicit database methods, this path looks up the database through
            // RestApiHelper rather than IDatabaseService.getDatabaseByLuid.
            final IDatabase database = m_restApiHelper.getDatabase(authUser, databaseLuid);
            if (database.getIsEmbedded())
            {
                throw new BadRequestRestException("An embedded database does not have explicit permissions.",
                        RestApiErrorResponseCode.NO_EXPLICIT_PERMISSIONS_FOR_EMBEDDED,
                        "errors.bad_request.detail.database.get_database_permission_template_for_embedded",
                        database.getLuid());
            }

            // Templates are read by the database's internal id with ContainerType.Database and
            // TemplateType.Table, matching what addDatabasePermissionTemplates writes.
            final List<GranteeViewModel> permissions =
                    m_permissionHelper.getPermissionTemplates(database.getId(), ContainerType.Database,
                            authUser, IPermissionTemplate.TemplateType.Table);

            return ViewModelObjectFactory.createDatabasePermissionsResponse(database, permissions);
        }
        catch (final PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_PERMISSION_TEMPLATES_FOR_TABLE_FORBIDDEN,
                    "errors.forbidden.detail.database.query_default_permissions.table",
                    e, authUser.getName(), databaseLuid);
        }
    }

    /**
     * Grants explicit permissions on a table. The table is resolved first and then its owning
     * database is loaded, because the embedded and locked rules live on the database rather than
     * on the table.
     */
    @Override
    public TsResponse addTablePermissions(final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final String tableLuid,
            final PermissionsType permissionsPayload)
    {
        Set<ExplicitPermission> explicitPermissions =
                m_restApiParser.getExplicitPermissions(authUser, permissionsPayload, authUser.getSiteId());

        // getTable maps visibility and not-found failures; the key passed here chooses the
        // forbidden message for the add operation.
        final ITable table = getTable(authUser, tableLuid, "errors.forbidden.detail.table.add_permission");
        // The parent database is loaded by the id stored on the table; any exception from this
        // lookup is not translated here.
        final IDatabase database = m_databaseService.getDatabase(authUser, table.getDatabaseId());

        if (database.getIsEmbedded())
        {
            throw new BadRequestRestException("An embedded database does not have explicit permissions.",
                    RestApiErrorResponseCode.NO_EXPLICIT_PERMISSIONS_FOR_EMBEDDED,
                    "errors.bad_request.detail.table.add_permission_to_embedded", table.getLuid());
        }
        // A database with controlled permissions enabled is treated as locked: permissions on its
        // tables cannot be changed and the request gets a 403. The read path in
        // getTablePermissions does not apply this check.
        if (database.isControlledPermissionsEnabled())
        {
            throw new ForbiddenRestException("Database is locked and permissions cannot be modified for its content.",
                    RestApiErrorResponseCode.OPERATION_FORBIDDEN_DATABASE_LOCKED,
                    "errors.forbidden.detail.database.locked", database.getLuid());
        }

        // TABLE_NOT_FOUND is supplied so a content-not-found failure during the write reports the
        // table, not the database.
        addPermissionsForResource(authUser, AuthorizableType.TABLE,
                table.getId(), tableLuid, explicitPermissions,
                RestApiErrorResponseCode.TABLE_NOT_FOUND);

        final List<GranteeViewModel> newPermissions =
                m_permissionHelper.getGranteePermissionsForContent(authUser, AuthorizableType.TABLE,
                        table.getId(), tableLuid);

        // The table response carries the API version and the parent database along with the
        // refreshed permission list.
        return ViewModelObjectFactory.createTablePermissionsResponse(apiVersion, table, database, newPermissions);
    }

    /**
     * Deletes one explicit table permission after the same embedded and locked checks that
     * addTablePermissions applies.
     */
    @Override
    public void deleteTablePermission(final IAuthenticatedUser authUser,
            final String tableLuid,
            final GranteeType granteeType,
            final String granteeLuid,
            final String capabilityName,
            final String capabilityMode)
    {
        final ITable table = getTable(authUser, tableLuid, "errors.forbidden.detail.table.delete_permission");
        final IDatabase database = m_databaseService.getDatabase(authUser, table.getDatabaseId());
        if (database.getIsEmbedded())
        {
            throw new BadRequestRestException("An embedded database does not have explicit permissions.",
                    RestApiErrorResponseCode.NO_EXPLICIT_PERMISSIONS_FOR_EMBEDDED,
                    "errors.bad_request.detail.table.delete_permission_for_embedded", table.getLuid());
        }
        if (database.isControlledPermissionsEnabled())
        {
            throw new ForbiddenRestException("Database is locked and permissions cannot be modified for its content.",
                    RestApiErrorResponseCode.OPERATION_FORBIDDEN_DATABASE_LOCKED,
                    "errors.forbidden.detail.database.locked", database.getLuid());
        }

        deletePermissionForResource(authUser, AuthorizableType.TABLE, table.getId(), tableLuid, granteeType,
                granteeLuid, capabilityName, capabilityMode);
    }

    /**
     * Returns a table's explicit permissions; embedded databases are rejected, while locked
     * databases can still be queried.
     */
    @Override
    public TsResponse getTablePermissions(final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final String tableLuid)
    {
        final ITable table = getTable(authUser, tableLuid, "errors.forbidden.detail.table.query_permissions");
        final IDatabase database = m_databaseService.getDatabase(authUser, table.getDatabaseId());
        if (database.getIsEmbedded())
        {
            throw new BadRequestRestException("An embedded database does not have explicit permissions.",
                    RestApiErrorResponseCode.NO_EXPLICIT_PERMISSIONS_FOR_EMBEDDED,
                    "errors.bad_request.detail.table.get_permission_for_embedded", table.getLuid());
        }

        final List<GranteeViewModel> permissions =
                m_permissionHelper.getGranteePermissionsForContent(authUser,
                        AuthorizableType.TABLE, table.getId(), table.getLuid());

        return ViewModelObjectFactory.createTablePermissionsResponse(apiVersion, table, database, permissions);
    }

    /**
     * Resolves a table by luid and maps failures: a visibility failure gives a 403 using the
     * caller-supplied message key, and a missing table always gives a 404 with TABLE_NOT_FOUND.
     * The caller's name and the luid fill the forbidden message.
     */
    private ITable getTable(final IAuthenticatedUser authUser,
            final String tableLuid,
            final String forbiddenErrorDetail)
    {
        ITable table;
        try
        {
            table = m_databaseService.getTableByLuid(authUser, tableLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    forbiddenErrorDetail, e, authUser.getName(), tableLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.TABLE_NOT_FOUND,
                    "errors.resource_not_found.detail.table", e, tableLuid);
        }
        return table;
    }

    /**
     * Grants explicit permissions on a datasource; there are no embedded or locked checks on this
     * path. The response adds the datasource owner and parent project to the refreshed permission
     * list.
     */
    @Override
    public TsResponse addDatasourcePermissions(final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final String datasourceLuid,
            final PermissionsType permissionsPayload)
    {
        // Parsing comes first here as well, so payload errors are reported ahead of lookup errors.
        Set<ExplicitPermission> explicitPermissions =
                m_restApiParser.getExplicitPermissions(authUser, permissionsPayload, authUser.getSiteId());

        IDatasource datasource;
        try
        {
            datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.datasource.add_permission", e, authUser.getName(), datasourceLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource",
                    e, datasourceLuid);
        }

        // DATASOURCE_NOT_FOUND lets a content-not-found failure during the write map to the same
        // 404 code as the lookup.
        addPermissionsForResource(authUser, AuthorizableType.DATASOURCE,
                datasource.getId(), datasourceLuid, explicitPermissions,
                RestApiErrorResponseCode.DATASOURCE_NOT_FOUND);

        final List<GranteeViewModel> newPermissions =
                m_permissionHelper.getGranteePermissionsForContent(authUser, AuthorizableType.DATASOURCE,
                        datasource.getId(), datasourceLuid);

        // The owner lookup runs through CheckedExceptionHandler as a lambda instead of a local
        // try/catch around getUserForId.
        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getUserForId(authUser, datasource.getOwnerId()));
        // The parent project is fetched after the write only for the response; it does not affect
        // which permissions are stored.
        final IProject project = m_projectService.getParentProjectForContentItem(authUser, datasource);

        return ViewModelObjectFactory.createDatasourcePermissionsResponse(apiVersion, owner,
                datasource, project, newPermissions);
    }

    /**
     * Deletes one explicit datasource permission; only the lookup errors are mapped here,
     * everything else is handled by deletePermissionForResource.
     */
    @Override
    public void deleteDatasourcePermission(final IAuthenticatedUser authUser,
            final String datasourceLuid,
            final GranteeType granteeType,
            final String granteeLuid,
            final String capabilityName,
            final String capabilityMode)
    {
        IDatasource datasource;
        try
        {
            datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.datasource.delete_permission", e, authUser.getName(), datasourceLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource", e, datasourceLuid);
        }
        deletePermissionForResource(authUser, AuthorizableType.DATASOURCE, datasource.getId(),
                datasourceLuid, granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    /**
     * Read-only: returns the datasource's grantee permissions together with its owner and parent
     * project.
     */
    @Override
    public TsResponse getDatasourcePermissions(final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final String datasourceLuid)
    {
        IDatasource datasource;
        try
        {
            datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.datasource.query_permissions", e, authUser.getName(), datasourceLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource", e, datasourceLuid);
        }

        final List<GranteeViewModel> permissions =
                m_permissionHelper.getGranteePermissionsForContent(authUser, AuthorizableType.DATASOURCE,
                        datasource.getId(), datasourceLuid);

        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, datasource.getOwnerId()));
        final IProject project = m_projectService.getParentProjectForContentItem(authUser, datasource);

        return ViewModelObjectFactory.createDatasourcePermissionsResponse(apiVersion, owner, datasource, project, permissions);
    }

    /**
     * Grants explicit permissions on a project. The project comes from RestApiHelper.getProject,
     * and only PermissionDeniedException is mapped here; how a missing project is reported is left
     * to that helper.
     */
    @Override
    public TsResponse addProjectPermissions(final IAuthenticatedUser authUser,
            final String projectLuid,
            final PermissionsType permissionsPayload)
    {
        Set<ExplicitPermission> explicitPermissions =
                m_restApiParser.getExplicitPermissions(authUser, permissionsPayload, authUser.getSiteId());

        IProject project;
        try
        {
            project = m_restApiHelper.getProject(authUser, projectLuid);
        }
        catch (PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.project.add_permission",
                    e, authUser.getName(), projectLuid);
        }

        // PROJECT_NOT_FOUND is the code used if the project vanishes between the lookup and the
        // write.
        addPermissionsForResource(authUser, AuthorizableType.PROJECT,
                project.getId(), projectLuid, explicitPermissions,
                RestApiErrorResponseCode.PROJECT_NOT_FOUND);

        final List<GranteeViewModel> newPermissions =
                m_permissionHelper.getGranteePermissionsForContent(authUser, AuthorizableType.PROJECT,
                        project.getId(), projectLuid);

        // The project response includes the owner but no parent project.
        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, project.getOwnerId()));

        return ViewModelObjectFactory.createProjectPermissionsResponse(owner, project, newPermissions);
    }

    /**
     * Deletes one explicit project permission; the lookup error mapping matches
     * addProjectPermissions apart from the message key.
     */
    @Override
    public void deleteProjectPermission(final IAuthenticatedUser authUser,
            final String projectLuid,
            final GranteeType granteeType,
            final String granteeLuid,
            final String capabilityName,
            final String capabilityMode)
    {
        IProject project;
        try
        {
            project = m_restApiHelper.getProject(authUser, projectLuid);
        }
        catch (PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.project.delete_permission", e, authUser.getName(), projectLuid);
        }
        deletePermissionForResource(authUser, AuthorizableType.PROJECT, project.getId(), projectLuid,
                granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    /**
     * Read-only: returns the project's explicit permissions and its owner.
     */
    @Override
    public TsResponse getProjectPermissions(final IAuthenticatedUser authUser,
            final String projectLuid)
    {
        IProject project;
        try
        {
            project = m_restApiHelper.getProject(authUser, projectLuid);
        }
        catch (final PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.project.query_permissions", e, authUser.getName(), projectLuid);
        }
        final List<GranteeViewModel> permissions =
                m_permissionHelper.getGranteePermissionsForContent(authUser, AuthorizableType.PROJECT,
                        project.getId(), projectLuid);

        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, project.getOwnerId()));

        return ViewModelObjectFactory.createProjectPermissionsResponse(owner, project, permissions);
    }

    /**
     * Adds project templates of the given type. The feature gate runs first, and it only blocks
     * Database templates when the databases-in-projects feature is off; every other template type
     * passes straight through.
     */
    @Override
    public TsResponse addProjectPermissionTemplates(final IAuthenticatedUser authUser,
            final String projectLuid,
            final TemplateType templateType,
            final PermissionsType permissionsPayload)
    {
        // Runs before the payload or project is touched, so a disabled feature gives a 403 even
        // for a project that does not exist.
        throwExceptionOnDBsInProjectFFOff(authUser, templateType);
        return addContainerPermissionTemplates(authUser, ContainerType.Project, projectLuid, templateType, permissionsPayload);
    }

    /**
     * Deletes one project template of the given type after the same feature gate as the add path.
     */
    @Override
    public void deleteProjectPermissionTemplate(final IAuthenticatedUser authUser,
            final String projectLuid,
            final GranteeType granteeType,
            final String granteeLuid,
            final String capabilityName,
            final String capabilityMode,
            final TemplateType templateType)
    {
        throwExceptionOnDBsInProjectFFOff(authUser, templateType);
        deleteContainerPermissionTemplate(authUser, ContainerType.Project, projectLuid, granteeType,
                granteeLuid, capabilityName, capabilityMode, templateType);
    }

    /**
     * The getProjectPermissionTemplatesFor... methods share getProjectPermissionTemplates and
     * differ only in template type and in the forbidden code and message key that a
     * PermissionDeniedException is mapped to.
     */
    @Override
    public TsResponse getProjectPermissionTemplatesForFlows(final IAuthenticatedUser authUser,
            final String projectLuid)
    {
        try {
            return getProjectPermissionTemplates(authUser, projectLuid, IPermissionTemplate.TemplateType.Flow);
        } catch (final PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_PERMISSION_TEMPLATES_FOR_FLOW_FORBIDDEN,
                    "errors.forbidden.detail.project.query_default_permissions.flow",
                    e, authUser.getName(), projectLuid);
        }
    }

    /**
     * Workbook templates of a project; a denial maps to the workbook-specific query code.
     */
    @Override
    public TsResponse getProjectPermissionTemplatesForWorkbooks(final IAuthenticatedUser authUser,
            final String projectLuid)
    {
        try
        {
            return getProjectPermissionTemplates(authUser, projectLuid, IPermissionTemplate.TemplateType.Workbook);
        }
        catch (final PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_PERMISSION_TEMPLATES_FOR_WORKBOOK_FORBIDDEN,
                    "errors.forbidden.detail.project.query_default_permissions.workbook",
                    e, authUser.getName(), projectLuid);
        }
    }

    /**
     * Datasource templates of a project; a denial maps to the datasource-specific query code.
     */
    @Override
    public TsResponse getProjectPermissionTemplatesForDatasources(final IAuthenticatedUser authUser,
            final String projectLuid)
    {
        try
        {
            return getProjectPermissionTemplates(authUser, projectLuid, IPermissionTemplate.TemplateType.Datasource);
        }
        catch (final PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_PERMISSION_TEMPLATES_FOR_DATASOURCE_FORBIDDEN,
                    "errors.forbidden.detail.project.query_default_permissions.datasource",
                    e, authUser.getName(), projectLuid);
        }
    }

    /**
     * DataRole templates of a project; a denial maps to the datarole-specific query code.
     */
    @Override
    public TsResponse getProjectPermissionTemplatesForDataroles(final IAuthenticatedUser authUser,
            final String projectLuid)
    {
        try
        {
            return getProjectPermissionTemplates(authUser, projectLuid, IPermissionTemplate.TemplateType.DataRole);
        }
        catch (final PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_PERMISSION_TEMPLATES_FOR_DATAROLE_FORBIDDEN,
                    "errors.forbidden.detail.project.query_default_permissions.datarole",
                    e, authUser.getName(), projectLuid);
        }
    }

    /**
     * Lens templates of a project; a denial maps to the lens-specific query code.
     */
    @Override
    public TsResponse getProjectPermissionTemplatesForLenses(final IAuthenticatedUser authUser,
            final String projectLuid)
    {
        try
        {
            return getProjectPermissionTemplates(authUser, projectLuid, IPermissionTemplate.TemplateType.Lens);
        }
        catch (final PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_PERMISSION_TEMPLATES_FOR_LENS_FORBIDDEN,
                    "errors.forbidden.detail.project.query_default_permissions.lens",
                    e, authUser.getName(), projectLuid);
        }
    }

    /**
     * Database templates of a project; only this query variant is gated on the
     * databases-in-projects feature.
     */
    @Override
    public TsResponse getProjectPermissionTemplatesForDatabases(final IAuthenticatedUser authUser,
            final String projectLuid)
    {
        // The feature check sits outside the try, so its ForbiddenRestException is not replaced by
        // the database-template query code below.
        throwExceptionOnDBsInProjectFFOff(authUser, IPermissionTemplate.TemplateType.Database);

        try
        {
            return getProjectPermissionTemplates(authUser, projectLuid, IPermissionTemplate.TemplateType.Database);
        }
        catch (final PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_PERMISSION_TEMPLATES_FOR_DATABASE_FORBIDDEN,
                    "errors.forbidden.detail.project.query_default_permissions.database", e, authUser.getName(), projectLuid);
        }
    }

    /**
     * Metric templates of a project; a denial maps to the metrics-specific query code.
     */
    @Override
    public TsResponse getProjectPermissionTemplatesForMetrics(final IAuthenticatedUser authUser,
                                                               final String projectLuid)
    {
        try
        {
            return getProjectPermissionTemplates(authUser, projectLuid, IPermissionTemplate.TemplateType.Metric);
        }
        catch (final PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_PERMISSION_TEMPLATES_FOR_METRICS_FORBIDDEN,
                                             "errors.forbidden.detail.project.query_default_permissions.metric",
                                             e, authUser.getName(), projectLuid);
        }
    }

    /**
     * Grants explicit permissions on a collection. Collections are plain IContentItem objects
     * resolved through getCollection, and the response includes the owner but no project.
     */
    @Override
    public TsResponse addCollectionPermissions(final IAuthenticatedUser authUser,
            final String collectionLuid,
            final PermissionsType permissionsPayload)
    {

        Set<ExplicitPermission> explicitPermissions =
                m_restApiParser.getExplicitPermissions(authUser, permissionsPayload, authUser.getSiteId());

        IContentItem collection;
        try
        {
            // getCollection turns a null result into NotFoundException, so a missing collection
            // reaches the same 404 branch as any other not-found failure.
            collection = getCollection(authUser, collectionLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.collection.add_permission", e, authUser.getName(), collectionLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.COLLECTION_NOT_FOUND,
                    "errors.resource_not_found.detail.collection",
                    e, collectionLuid);
        }

        // COLLECTION_NOT_FOUND covers a collection removed between the lookup and the write.
        addPermissionsForResource(authUser, AuthorizableType.COLLECTION,
                collection.getId(), collectionLuid, explicitPermissions,
                RestApiErrorResponseCode.COLLECTION_NOT_FOUND);

        final List<GranteeViewModel> newPermissions =
                m_permissionHelper.getGranteePermissionsForContent(authUser, AuthorizableType.COLLECTION,
                        collection.getId(), collectionLuid);

        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, collection.getOwnerId()));

        return ViewModelObjectFactory.createCollectionPermissionsResponse(owner, collection, newPermissions);
    }

    /**
     * Read-only: returns a collection's explicit permissions and its owner, with the same lookup
     * error mapping as the add path.
     */
    @Override
    public TsResponse getCollectionPermissions(IAuthenticatedUser authUser,
            String collectionLuid)
    {
        IContentItem collection;
        try
        {
            collection = getCollection(authUser, collectionLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.collection.query_permissions",
                    e, authUser.getName(), collectionLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.COLLECTION_NOT_FOUND,
                    "errors.resource_not_found.detail.collection", e, collectionLuid);
        }

        final List<GranteeViewModel> permissions =
                m_permissionHelper.getGranteePermissionsForContent(authUser, AuthorizableType.COLLECTION,
                        collection.getId(), collectionLuid);

        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, collection.getOwnerId()));

        return ViewModelObjectFactory.createCollectionPermissionsResponse(owner, collection, permissions);
    }

    /**
     * Deletes one explicit collection permission after resolving the collection through
     * getCollection.
     */
    @Override
    public void deleteCollectionPermission(final IAuthenticatedUser authUser,
            final String collectionLuid,
            final GranteeType granteeType,
            final String granteeLuid,
            final String capabilityName,
            final String capabilityMode)
    {
        IContentItem collection;
        try
        {
            collection = getCollection(authUser, collectionLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.collection.delete_permission", e, authUser.getName(), collectionLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.COLLECTION_NOT_FOUND,
                    "errors.resource_not_found.detail.collection", e, collectionLuid);
        }

        deletePermissionForResource(authUser, AuthorizableType.COLLECTION, collection.getId(),
                collectionLuid, granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    /**
     * Wraps RestApiHelper.getCollection so that callers see a missing collection as an exception
     * rather than a null, allowing one catch block to handle it.
     */
    private IContentItem getCollection(final IAuthenticatedUser authUser, final String collectionLuid)
            throws UserCannotSeeException, NotFoundException
    {
        final IContentItem collection = m_restApiHelper.getCollection(authUser, collectionLuid);
        if (collection == null)
        {
            // A null from the helper is treated as not found, using
            // CommonErrorCode.COLLECTION_NOT_FOUND.
            throw new NotFoundException(CommonErrorCode.COLLECTION_NOT_FOUND);
        }
        return collection;
    }

    /**
     * Grants explicit permissions on a view. The write can be refused when workbook tabs are
     * enabled, and addPermissionsForResource maps that refusal to
     * VIEW_PERMISSIONS_CANNOT_BE_CHANGED.
     */
    @Override
    public TsResponse addViewPermissions(final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final String viewLuid,
            final PermissionsType permissionsPayload)
    {
        Set<ExplicitPermission> explicitPermissions =
                m_restApiParser.getExplicitPermissions(authUser, permissionsPayload, authUser.getSiteId());

        IView view;
        try
        {
            view = m_workbookService.getViewByLuid(authUser, viewLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.view.add_permission", e, authUser.getName(), viewLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.VIEW_NOT_FOUND,
                    "errors.resource_not_found.detail.view", e, viewLuid);
        }

        // VIEW_NOT_FOUND is the 404 code if the view disappears before the write.
        addPermissionsForResource(authUser, AuthorizableType.VIEW,
                view.getId(), viewLuid, explicitPermissions, RestApiErrorResponseCode.VIEW_NOT_FOUND);

        final List<GranteeViewModel> newPermissions =
                m_permissionHelper.getGranteePermissionsForContent(authUser, AuthorizableType.VIEW, view.getId(), viewLuid);

        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, view.getOwnerId()));

        // The parent project is looked up from the view's workbook, not from the view itself.
        final IProject project = m_projectService.getParentProjectForContentItem(authUser, view.getWorkbook());

        return ViewModelObjectFactory.createViewPermissionsResponse(apiVersion, owner, view, project, newPermissions);
    }

    /**
     * Deletes one explicit view permission; the same tab-related refusal can come from
     * deletePermissionForResource.
     */
    @Override
    public void deleteViewPermission(final IAuthenticatedUser authUser,
            final String viewLuid,
            final GranteeType granteeType,
            final String granteeLuid,
            final String capabilityName,
            final String capabilityMode)
    {
        IView view;
        try
        {
            view = m_workbookService.getViewByLuid(authUser, viewLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.view.delete_permission", e, authUser.getName(), viewLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.VIEW_NOT_FOUND,
                    "errors.resource_not_found.detail.view", e, viewLuid);
        }
        deletePermissionForResource(authUser, AuthorizableType.VIEW, view.getId(), viewLuid,
                granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    /**
     * Read-only: returns the view's permissions with its owner and the project of its workbook.
     */
    @Override
    public TsResponse getViewPermissions(final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final String viewLuid)
    {
        IView view;
        try
        {
            view = m_workbookService.getViewByLuid(authUser, viewLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.view.query_permissions", e, authUser.getName(), viewLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.VIEW_NOT_FOUND,
                    "errors.resource_not_found.detail.view", e, viewLuid);
        }

        final List<GranteeViewModel> permissions =
                m_permissionHelper.getGranteePermissionsForContent(authUser, AuthorizableType.VIEW, view.getId(), viewLuid);

        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, view.getOwnerId()));
        final IProject project = m_projectService.getParentProjectForContentItem(authUser, view.getWorkbook());

        return ViewModelObjectFactory.createViewPermissionsResponse(apiVersion, owner, view, project, permissions);
    }

    /**
     * Grants explicit permissions on a workbook and returns the refreshed list with the owner and
     * parent project.
     */
    @Override
    public TsResponse addWorkbookPermissions(final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final String workbookLuid,
            final PermissionsType permissionsPayload)
    {
        Set<ExplicitPermission> explicitPermissions =
                m_restApiParser.getExplicitPermissions(authUser, permissionsPayload, authUser.getSiteId());

        IWorkbook workbook;
        try
        {
            workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.workbook.add_permission", e, authUser.getName(), workbookLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.workbook", e, workbookLuid);
        }

        // WORKBOOK_NOT_FOUND covers a workbook removed between the lookup and the write.
        addPermissionsForResource(authUser, AuthorizableType.WORKBOOK,
                workbook.getId(), workbookLuid, explicitPermissions,
                RestApiErrorResponseCode.WORKBOOK_NOT_FOUND);

        final List<GranteeViewModel> newPermissions =
                m_permissionHelper.getGranteePermissionsForContent(authUser, AuthorizableType.WORKBOOK,
                        workbook.getId(), workbookLuid);

        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, workbook.getOwnerId()));
        final IProject project = m_projectService.getParentProjectForContentItem(authUser, workbook);

        return ViewModelObjectFactory.createWorkbookPermissionsResponse(apiVersion, owner, workbook, project, newPermissions);
    }

    /**
     * Deletes one explicit workbook permission after the workbook lookup.
     */
    @Override
    public void deleteWorkbookPermission(final IAuthenticatedUser authUser,
            final String workbookLuid,
            final GranteeType granteeType,
            final String granteeLuid,
            final String capabilityName,
            final String capabilityMode)
    {
        IWorkbook workbook;
        try
        {
            workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.workbook.delete_permission", e, authUser.getName(), workbookLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.workbook", e, workbookLuid);
        }
        deletePermissionForResource(authUser, AuthorizableType.WORKBOOK, workbook.getId(), workbookLuid,
                granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    /**
     * Read-only: returns a workbook's explicit permissions with its owner and parent project.
     */
    @Override
    public TsResponse getWorkbookPermissions(final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final String workbookLuid)
    {
        IWorkbook workbook;
        try
        {
            workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.workbook.query_permissions", e, authUser.getName(), workbookLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.workbook", e, workbookLuid);
        }

        final List<GranteeViewModel> permissions =
                m_permissionHelper.getGranteePermissionsForContent(authUser, AuthorizableType.WORKBOOK,
                        workbook.getId(), workbookLuid);

        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, workbook.getOwnerId()));
        final IProject project = m_projectService.getParentProjectForContentItem(authUser, workbook);

        return ViewModelObjectFactory.createWorkbookPermissionsResponse(apiVersion, owner, workbook, project, permissions);
    }

    /**
     * Grants explicit permissions on a metric; each of the three metric permission methods first
     * asserts that the feature named by the given string is active.
     */
    @Override
    public TsResponse addMetricPermissions(final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final String metricLuid,
            final PermissionsType permissionsPayload)
    {
        // The feature assertion runs before parsing or lookup, so if it throws, nothing below
        // runs.
        m_featureActivationService.assertFeatureActive("MetricsProxy");

        Set<ExplicitPermission> explicitPermissions =
                m_restApiParser.getExplicitPermissions(authUser, permissionsPayload, authUser.getSiteId());

        IMetric metric;
        try
        {
            metric = m_metricService.getMetricByLuid(authUser, metricLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                                             "errors.forbidden.detail.metric.add_permission",
                                             e, authUser.getName(), metricLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.METRIC_NOT_FOUND,
                                                    "errors.resource_not_found.detail.metric", e, metricLuid);
        }

        // METRIC_NOT_FOUND is the 404 code if the metric disappears before the write.
        addPermissionsForResource(authUser, AuthorizableType.METRIC,
                                  metric.getId(), metricLuid, explicitPermissions,
                                  RestApiErrorResponseCode.METRIC_NOT_FOUND);

        final List<GranteeViewModel> newPermissions =
        m_permissionHelper.getGranteePermissionsForContent(authUser, AuthorizableType.METRIC,
                                                           metric.getId(), metricLuid);

        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                                                                                       m_userService.getUserForId(authUser, metric.getOwnerId()));
        // The parent project is looked up from the metric itself.
        final IProject project = m_projectService.getParentProjectForContentItem(authUser, metric);

        return ViewModelObjectFactory.createMetricPermissionsResponse(apiVersion, owner, metric, project, newPermissions);
    }

    /**
     * Deletes one explicit metric permission behind the same feature assertion as the add path.
     */
    @Override
    public void deleteMetricPermission(final IAuthenticatedUser authUser,
            final String metricLuid,
            final GranteeType granteeType,
            final String granteeLuid,
            final String capabilityName,
            final String capabilityMode)
    {
        m_featureActivationService.assertFeatureActive("MetricsProxy");

        IMetric metric;
        try
        {
            metric = m_metricService.getMetricByLuid(authUser, metricLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                                             "errors.forbidden.detail.metric.delete_permission", e, authUser.getName(), metricLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.METRIC_NOT_FOUND,
                                                    "errors.resource_not_found.detail.metric", e, metricLuid);
        }

        deletePermissionForResource(authUser, AuthorizableType.METRIC, metric.getId(), metricLuid,
                                    granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    /**
     * Read-only: returns a metric's permissions with its owner and parent project, behind the same
     * feature assertion.
     */
    @Override
    public TsResponse getMetricPermissions(final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final String metricLuid)
    {
        m_featureActivationService.assertFeatureActive("MetricsProxy");

        IMetric metric;
        try
        {
            metric = m_metricService.getMetricByLuid(authUser, metricLuid);
        }
        catch (final UserCannotSeeException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                                             "errors.forbidden.detail.metric.query_permissions", e, authUser.getName(), metricLuid);
        }
        catch (final NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.METRIC_NOT_FOUND,
                                                    "errors.resource_not_found.detail.metric", e, metricLuid);
        }

        final List<GranteeViewModel> permissions =
        m_permissionHelper.getGranteePermissionsForContent(authUser, AuthorizableType.METRIC,
                                                           metric.getId(), metricLuid);

        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                                                                                       m_userService.getUserForId(authUser, metric.getOwnerId()));
        final IProject project = m_projectService.getParentProjectForContentItem(authUser, metric);

        return ViewModelObjectFactory.createMetricPermissionsResponse(apiVersion, owner, metric, project, permissions);
    }

    /**
     * Shared body of the project template queries: it resolves the project, its owner and the
     * templates of one type, and leaves PermissionDeniedException to the caller, which picks a
     * type-specific error.
     */
    private TsResponse getProjectPermissionTemplates(final IAuthenticatedUser authUser,
            final String projectLuid,
            final IPermissionTemplate.TemplateType templateType)
            throws PermissionDeniedException
    {
        // Resolving through RestApiHelper.getProject means lookup failures other than denial are
        // left to that helper.
        final IProject project = m_restApiHelper.getProject(authUser, projectLuid);
        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, project.getOwnerId()));

        // Templates are read by the project's internal id with ContainerType.Project.
        final List<GranteeViewModel> permissions =
                m_permissionHelper.getPermissionTemplates(project.getId(), ContainerType.Project, authUser, templateType);

        return ViewModelObjectFactory.createProjectPermissionsResponse(owner, project, permissions);
    }

    /**
     * Writes explicit permissions on one resource and turns each domain failure into a REST
     * exception whose localization key is built from the lowercased contentType text. For a type
     * printing as DATABASE, a denial yields errors.forbidden.detail.database.add_permission, the
     * same key the database lookup uses.
     */
    private void addPermissionsForResource(final IAuthenticatedUser authUser,
            final AuthorizableType contentType,
            final int resourceId,
            final String resourceLuid,
            final Set<ExplicitPermission> explicitPermissions,
            final RestApiErrorResponseCode notFoundResponseCode)
    {
        try
        {
            // The only write in this method; every branch below turns a failure of this call into
            // a REST exception, so nothing partial is reported as success.
            m_authorizationService.addPermissionsForContent(authUser, contentType, resourceId, explicitPermissions);
        }
        catch (final PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail." + contentType.toString().toLowerCase() + ".add_permission",
                    e, authUser.getName(), resourceLuid);
        }
        catch (final ContentNotFoundException e)
        {
            // The caller supplies the not-found code, because AuthorizableType alone does not pick
            // a RestApiErrorResponseCode.
            throw new ResourceNotFoundRestException(notFoundResponseCode,
                    "errors.resource_not_found.detail." + contentType.toString().toLowerCase(),
                    e, resourceLuid);
        }
        catch (final InvalidCapabilityException e)
        {
            // The rejected capability's text is put into the 400 message.
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_CAPABILITY_FOR_RESOURCE,
                    "errors.bad_request.detail.invalid_capability." + contentType.toString().toLowerCase(),
                    e, e.getCapability().toString());
        }
        catch (final PermissionConflictException e)
        {
            // A grant that clashes with an existing permission gives a 409. The capability is
            // converted to its REST name, and the grantee's internal id is turned back into a luid
            // so the message uses identifiers the client knows.
            final RestApiCapability cap = RestApiCapability.fromCapability(e.getCapability());
            // User grantees are resolved through the user service with the visibility wrapper; any
            // other grantee type is treated as a group.
            if (e.getGranteeType() == GranteeType.User)
            {
                final IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                        m_userService.getUserForId(authUser, e.getGranteeId()));
                throw new ResourceConflictRestException(RestApiErrorResponseCode.CONFLICTING_PERMISSION,
                        "errors.resource_conflict.detail.permission." + contentType.toString().toLowerCase() + ".user",
                        e, resourceLuid, cap.toString(), user.getLuid());
            }

            final IGroup group = m_groupService.getGroupById(authUser, e.getGranteeId());
            throw new ResourceConflictRestException(RestApiErrorResponseCode.CONFLICTING_PERMISSION,
                    "errors.resource_conflict.detail.permission." + contentType.toString().toLowerCase() + ".group",
                    e, resourceLuid, cap.toString(), group.getLuid());
        }
        catch (final ForbiddenOperationException e)
        {
            // The tab-related error code gets its own view-specific 403; every other
            // ForbiddenOperationException from the write is reported as a locked project, whatever
            // the content type.
            if (e.getErrorCode() == AuthorizationErrorCode.PERMISSIONS_ARE_NOT_EDITABLE_TABS_ENABLED)
            {
                throw new ForbiddenRestException(RestApiErrorResponseCode.VIEW_PERMISSIONS_CANNOT_BE_CHANGED,
                        "errors.forbidden.detail.view.permissions.workbook_tabs_enabled", e, resourceLuid);
            }
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_FORBIDDEN_PROJECT_LOCKED,
                    "errors.forbidden.detail.project.locked", e);
        }
    }

    /**
     * Deletes one explicit permission. The grantee luid is resolved to an internal id first, so an
     * unknown grantee fails before a bad capability name is noticed; the capability and mode
     * strings are then parsed and combined into the ExplicitPermission to remove.
     */
    private void deletePermissionForResource(final IAuthenticatedUser authUser,
            final AuthorizableType contentType,
            final int resourceId,
            final String resourceLuid,
            final GranteeType granteeType,
            final String granteeLuid,
            final String capabilityName,
            final String capabilityMode)
    {
        final int granteeId = m_restApiHelper.getGranteeId(authUser, granteeType, granteeLuid, authUser.getSiteId());

        // Returns null for an unknown capability name; the null is checked together with the mode
        // below.
        final RestApiCapability restApiCap = RestApiCapability.fromString(capabilityName);
        // How the mode string is read depends on the grantee type, so the same string can parse
        // differently for a user and for a group.
        final ExplicitPermissionMode mode =
                RestApiUtils.getPermissionFromStringAndGranteeType(capabilityMode, granteeType);

        // If either the capability or the mode fails to parse, a 404 CAPABILITY_NOT_FOUND is
        // thrown carrying both raw strings, before anything is deleted.
        if (restApiCap == null || mode == null)
        {
            throw new ResourceNotFoundRestException("Capability not found", RestApiErrorResponseCode.CAPABILITY_NOT_FOUND,
                    "errors.resource_not_found.detail.capability", capabilityName, capabilityMode);
        }

        // The REST capability is turned into the domain ICapability that ExplicitPermission needs.
        final ICapability cap = m_authorizationService.getCapability(restApiCap.getCapability());

        final ExplicitPermission explicitPermission =
                new ExplicitPermission(granteeId, granteeType, cap, mode);

        try
        {
            m_authorizationService.deletePermissionForContent(authUser, contentType, resourceId, explicitPermission);
        }
        catch (final ContentNotFoundException e)
        {
            // A missing permission produces a 404 whose key ends in .group for group grantees and
            // in .user for every other grantee type; for a workbook this ends in
            // permission.workbook.group when the workbook type prints as WORKBOOK.
            if (granteeType.equals(IPermission.GranteeType.Group))
            {
                throw new ResourceNotFoundRestException(RestApiErrorResponseCode.PERMISSION_NOT_FOUND,
                        "errors.resource_not_found.detail.permission." + contentType.toString().toLowerCase() + ".group",
                        e, resourceLuid, capabilityName, granteeLuid, capabilityMode);
            }
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.PERMISSION_NOT_FOUND,
                    "errors.resource_not_found.detail.permission." + contentType.toString().toLowerCase() + ".user",
                    e, resourceLuid, capabilityName, granteeLuid, capabilityMode);
        }
        catch (final PermissionDeniedException e)
        {
            // The message key is built the same way as in the add path but ends in
            // delete_permission.
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail." + contentType.toString().toLowerCase() + ".delete_permission",
                    e, authUser.getName(), resourceLuid);
        }
        catch (final UnsupportedOperationException e)
        {
            // An UnsupportedOperationException from the delete is reported as a capability that is
            // invalid for this resource type, naming the capability as the client sent it.
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_CAPABILITY_FOR_RESOURCE,
                    "errors.bad_request.detail.invalid_capability." + contentType.toString().toLowerCase(),
                    e, capabilityName);
        }
        catch (final ForbiddenOperationException e)
        {
            // Same mapping as the add path: the tab-related code gets the view-specific 403, and
            // any other refusal is reported as a locked project.
            if (e.getErrorCode() == AuthorizationErrorCode.PERMISSIONS_ARE_NOT_EDITABLE_TABS_ENABLED)
            {
                throw new ForbiddenRestException(RestApiErrorResponseCode.VIEW_PERMISSIONS_CANNOT_BE_CHANGED,
                        "errors.forbidden.detail.view.permissions.workbook_tabs_enabled", e, resourceLuid);
            }
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_FORBIDDEN_PROJECT_LOCKED,
                    "errors.forbidden.detail.project.locked", e);
        }
    }

    /**
     * Adds templates of one type to a project or database. The order is: null payload check,
     * container lookup, rejection of item-level elements, a payload id check, the embedded
     * database check, parsing, the write, and then a re-read of all templates of that type for the
     * response.
     */
    private TsResponse addContainerPermissionTemplates(final IAuthenticatedUser authUser,
            final ContainerType containerType,
            final String containerLuid,
            final IPermissionTemplate.TemplateType templateType,
            final PermissionsType permissionsPayload)
    {
        // A missing body gets a 400 before any lookup, since the payload id check and the parser
        // below both read it.
        if (permissionsPayload == null)
        {
            throw new BadRequestRestException("Missing permissions information in the request.",
                    RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.null_permissions");
        }

        IContainerItem container;
        try
        {
            container = m_restApiHelper.getContainer(authUser, containerType, containerLuid);
            // Templates are set at container level, so a payload naming a datasource, flow,
            // workbook or table element is rejected with a 400 naming the container type.
            if (permissionsPayload.getDatasource() != null || permissionsPayload.getFlow() != null ||
                    permissionsPayload.getWorkbook() != null || permissionsPayload.getTable() != null)
            {
                throw new BadRequestRestException(
                        "The permissions payload contains a datasource, flow, workbook, or table element.",
                        RestApiErrorResponseCode.REQUEST_PERMISSIONS_PAYLOAD_CONTAINS_UNEXPECTED_ELEMENT,
                        "errors.bad_request.detail.invalid_resource_qualifier",
                        containerType.getValue().toLowerCase());
            }
            // When the payload carries a project or database element, its id must match the
            // resolved container; otherwise the call fails before anything is written.
            verifyPayloadIdMatchesContainerId(permissionsPayload, container, containerLuid);
            verifyContainerIsNotEmbeddedDatabase(container, "errors.bad_request.detail.database.add_permission_template_to_embedded");

            // Unlike the explicit add methods, parsing here comes after the container lookup and
            // checks, so lookup errors are reported ahead of payload errors.
            final Set<ExplicitPermission> templatesToAdd =
                    m_restApiParser.getExplicitPermissions(authUser, permissionsPayload, authUser.getSiteId());
            m_authorizationService.addPermissionTemplates(authUser, container.getId(), containerType,
                    templatesToAdd, templateType);
        }
        catch (final PermissionDeniedException e)
        {
            // The forbidden code comes from the template type and the key from both types; for a
            // Project container and Workbook templates, and if they print as Project and Workbook,
            // the key is errors.forbidden.detail.project.add_default_permissions.workbook.
            throw new ForbiddenRestException(getForbiddenResponseCodeForTemplateType(templateType),
                    String.format("errors.forbidden.detail.%s.add_default_permissions.%s",
                            containerType.toString().toLowerCase(), templateType.getName().toLowerCase()),
                    e, authUser.getName(), containerLuid);
        }
        catch (final InvalidCapabilityException e)
        {
            // The 400 names the rejected capability by its REST name, converted from the domain
            // capability on the exception.
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.INVALID_CAPABILITY_FOR_RESOURCE,
                    String.format("errors.bad_request.detail.invalid_capability.%s", templateType.getName()),
                    e, RestApiCapability.fromCapability(e.getCapability()).toString());
        }
        catch (final PermissionConflictException e)
        {
            // A conflict gives a 409 naming the capability, the container luid and the grantee's
            // luid, using a default_permission key chosen by the template name.
            final RestApiCapability cap = RestApiCapability.fromCapability(e.getCapability());
            final String capabilityName = cap.toString();
            final String templateName = templateType.getName();

            // User grantees go through the user service with the visibility wrapper; any other
            // type is looked up as a group.
            if (IPermission.GranteeType.User == e.getGranteeType())
            {
                final IUser user = CheckedExceptionHandler
                        .wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, e.getGranteeId()));
                throw new ResourceConflictRestException(RestApiErrorResponseCode.CONFLICTING_PERMISSION,
                        String.format("errors.resource_conflict.detail.default_permission.%s.user", templateName),
                        e, capabilityName, containerLuid, user.getLuid());
            }
            final IGroup group = m_groupService.getGroupById(authUser, e.getGranteeId());
            throw new ResourceConflictRestException(RestApiErrorResponseCode.CONFLICTING_PERMISSION,
                    String.format("errors.resource_conflict.detail.default_permission.%s.group", templateName),
                    e, capabilityName, containerLuid, group.getLuid());
        }

        // This read is outside the try, so exceptions from it are not translated into the
        // template-specific errors above.
        final List<GranteeViewModel> allTemplates =
                m_permissionHelper.getPermissionTemplates(container.getId(), containerType, authUser, templateType);
        return createContainerPermissionsResponse(authUser, container, allTemplates);
    }

    /**
     * Deletes one template entry from a project or database. The caller must be an effective owner
     * of the container; otherwise the same PermissionDeniedException mapping as a service-side
     * denial applies. The embedded check comes after the ownership check.
     */
    private void deleteContainerPermissionTemplate(final IAuthenticatedUser authUser,
            final ContainerType containerType,
            final String containerLuid,
            final GranteeType granteeType,
            final String granteeLuid,
            final String capabilityName,
            final String capabilityMode,
            final TemplateType templateType)
    {
        try
        {
            final IContainerItem container = m_restApiHelper.getContainer(authUser, containerType, containerLuid);

            // The ContainerType is converted to the AuthorizableType the ownership check expects.
            final boolean isEffectiveOwner = m_authorizationService.isEffectiveOwner(authUser,
                    convertContainerTypeToAuthType(containerType), container.getId());

            if (!isEffectiveOwner)
            {
                // Thrown locally so that a non-owner reaches the same template-type-specific 403
                // as a denial from deeper calls.
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
            }
            verifyContainerIsNotEmbeddedDatabase(container, "errors.bad_request.detail.database.delete_database_permission_template_for_embedded");

            // The grantee's luid is resolved to an internal id and both are kept in a Grantee, so
            // matching uses the id while messages can still use the luid.
            final int granteeId = m_restApiHelper.getGranteeId(authUser, granteeType, granteeLuid, authUser.getSiteId());
            final Grantee grantee = new Grantee(granteeId, granteeLuid, granteeType);

            deletePermissionTemplate(authUser, container, grantee, templateType, capabilityName, capabilityMode);
        }
        catch (final ContentNotFoundException e)
        {
            // The 404 code is DATABASE_NOT_FOUND for database containers and PROJECT_NOT_FOUND for
            // every other container type.
            throw new ResourceNotFoundRestException(
                    containerType == ContainerType.Database
                            ? RestApiErrorResponseCode.DATABASE_NOT_FOUND
                            : RestApiErrorResponseCode.PROJECT_NOT_FOUND,
                    "errors.resource_not_found.detail." + containerType.toString().toLowerCase(),
                    e, containerLuid);
        }
        catch (final PermissionDeniedException e)
        {
            // Table, Database, Datasource and Flow templates each have their own 403; any other
            // template type, Workbook included, falls through to the workbook message and code.
            if (templateType == IPermissionTemplate.TemplateType.Table)
            {
                throw new ForbiddenRestException("The user must be admin to be able to delete table permission template",
                        RestApiErrorResponseCode.DELETE_PERMISSION_TEMPLATES_FOR_TABLE_FORBIDDEN,
                        "errors.forbidden.detail.database.delete_default_permissions.table",
                        authUser.getName(), containerLuid);
            }

            if (templateType == TemplateType.Database)
            {
                throw new ForbiddenRestException("The user must be project leader or admin to be able to delete database project permission",
                        RestApiErrorResponseCode.DELETE_PERMISSION_TEMPLATES_FOR_DATABASE_FORBIDDEN,
                        "errors.forbidden.detail.project.delete_default_permissions.database",
                        authUser.getName(), containerLuid);
            }

            if (templateType == TemplateType.Datasource)
            {
                throw new ForbiddenRestException("The user must be project leader or admin to be able to delete datasource project permission template",
                        RestApiErrorResponseCode.DELETE_PERMISSION_TEMPLATES_FOR_DATASOURCE_FORBIDDEN,
                        "errors.forbidden.detail.project.delete_default_permissions.datasource",
                        authUser.getName(), containerLuid);
            }

            if (templateType == TemplateType.Flow)
            {
                throw new ForbiddenRestException("The user must be project leader or admin to be able to delete flow project permission template",
                        RestApiErrorResponseCode.DELETE_PERMISSION_TEMPLATES_FOR_FLOW_FORBIDDEN,
                        "errors.forbidden.detail.project.delete_default_permissions.flow",
                        authUser.getName(), containerLuid);
            }

            throw new ForbiddenRestException("The user must be project leader or admin to be able to delete workbook project permission template",
                    RestApiErrorResponseCode.DELETE_PERMISSION_TEMPLATES_FOR_WORKBOOK_FORBIDDEN,
                    "errors.forbidden.detail.project.delete_default_permissions.workbook",
                    authUser.getName(), containerLuid);
        }
    }

    /**
     * Finds the stored template that matches the grantee, capability and mode, and removes only
     * that one. If none matches, a 404 CAPABILITY_NOT_ASSIGNED is thrown naming the capability,
     * mode, grantee type and grantee luid.
     */
    private void deletePermissionTemplate(final IAuthenticatedUser authUser,
            final IContainerItem container,
            final Grantee grantee,
            final TemplateType templateType,
            final String capabilityName,
            final String capabilityMode)
    {
        // All templates of this type on the container are loaded first, and the match is then
        // searched for in memory.
        final List<IPermissionTemplate> permissionTemplates =
                m_authorizationService.fetchPermissionTemplates(authUser, templateType, container.getId(),
                        container.getContainerType());

        final RestApiCapability restApiCap = RestApiCapability.fromString(capabilityName);

        // An unknown capability name gives a 404 before any template is compared.
        if (restApiCap == null)
        {
            throw new ResourceNotFoundRestException("Capability not found", RestApiErrorResponseCode.CAPABILITY_NOT_FOUND,
                    "errors.resource_not_found.detail.capability", capabilityName, capabilityMode);
        }

        // The mode is parsed against the requesting grantee's type, the same rule
        // deletePermissionForResource uses.
        final ExplicitPermissionMode mode =
                RestApiUtils.getPermissionFromStringAndGranteeType(capabilityMode, grantee.getGranteeType());

        for (final IPermissionTemplate template : permissionTemplates)
        {
            // A stored template carries only the grantee id and type, so the luid slot is left
            // null for this comparison.
            final Grantee permissionGrantee = new Grantee(template.getGranteeId(), null, template.getGranteeType());

            final boolean isGranteeSame = grantee.isSameGrantee(permissionGrantee);
            // A template matches only when the grantee, the capability and the permission mode all
            // agree; for example, a request to remove an Allow entry will not remove a Deny entry
            // held by the same grantee for the same capability.
            final boolean isCapabilitySame = (restApiCap.getCapability() == template.getCapability().getCap());
            final boolean isPermissionModeSame = (mode == template.getPermission());

            if (isGranteeSame && isCapabilitySame && isPermissionModeSame)
            {
                // The matched template's capability object is reused to build the permission to
                // remove, along with the requested mode string.
                final ExplicitPermission explicitPermission =
                        m_permissionHelper.generateExplicitPermission(template.getCapability(),
                                grantee, container.getLuid(), capabilityMode);
                final Set<ExplicitPermission> permissionsToDelete = Sets.newHashSet(explicitPermission);

                try
                {
                    // Project templates are removed through the project service and any other
                    // container through the authorization service, which takes a list of container
                    // ids, here holding a single id.
                    if (container.getContainerType() == ContainerType.Project)
                    {
                        m_projectService.setPermissionTemplates(authUser, templateType, container.getId(),
                                EMPTY_PERMISSIONS, permissionsToDelete);
                    }
                    else
                    {
                        m_authorizationService.setPermissionTemplates(authUser, templateType,
                                Collections.singletonList(container.getId()), container.getContainerType(),
                                EMPTY_PERMISSIONS, permissionsToDelete);
                    }
                }
                catch (final InvalidParameterException ipe)
                {
                    // An InvalidParameterException is reported as an invalid capability whose key
                    // depends on the template type; Datasource, Flow, Workbook and Database have
                    // their own keys, and any other type gets the table key.
                    if (templateType == TemplateType.Datasource)
                    {
                        throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_CAPABILITY_FOR_RESOURCE,
                                "errors.bad_request.detail.invalid_capability.datasource", ipe, capabilityName);
                    }
                    if (templateType == TemplateType.Flow)
                    {
                        throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_CAPABILITY_FOR_RESOURCE,
                                "errors.bad_request.detail.invalid_capability.flow", ipe, capabilityName);
                    }
                    if (templateType == TemplateType.Workbook)
                    {
                        throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_CAPABILITY_FOR_RESOURCE,
                                "errors.bad_request.detail.invalid_capability.workbook", ipe, capabilityName);
                    }

                    if (templateType == TemplateType.Database)
                    {
                        throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_CAPABILITY_FOR_RESOURCE,
                                "errors.bad_request.detail.invalid_capability.database", ipe, capabilityName);
                    }

                    throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_CAPABILITY_FOR_RESOURCE,
                            "errors.bad_request.detail.invalid_capability.table", ipe, capabilityName);
                }

                m_logger.debug("Default {} permission '{}':'{}' for {} '{}', user '{}' was deleted successfully.",
                        templateType.getName(), restApiCap.getCapability().name(), mode.name(),
                        container.getContainerType().name(), container.getLuid(), grantee.getLuid());
                // Returning at the first match removes at most one template per call, even if
                // several stored entries would match.
                return;
            }
        }

        throw new ResourceNotFoundRestException("Permission template not found", RestApiErrorResponseCode.CAPABILITY_NOT_ASSIGNED,
                "errors.resource_not_assigned.detail.capability", capabilityName, capabilityMode,
                grantee.getGranteeType().name().toLowerCase(), grantee.getLuid());
    }

    /**
     * Throws a 400 when the container is an embedded database; for any other container it returns
     * without effect. The caller chooses the localization key.
     */
    private void verifyContainerIsNotEmbeddedDatabase(final IContainerItem container, final String locKey)
    {
        if (container.getContainerType() != ContainerType.Database)
        {
            return;
        }

        // The cast relies on the Database container type checked just above.
        if (((IDatabase) container).getIsEmbedded())
        {
            throw new BadRequestRestException("An embedded database does not have explicit permissions.",
                    RestApiErrorResponseCode.NO_EXPLICIT_PERMISSIONS_FOR_EMBEDDED,
                    locKey, container.getLuid());
        }
    }

    /**
     * Checks the optional id inside the payload against the resolved container. A Project
     * container is compared with the payload's project element, and any other container with its
     * database element; a missing container or missing element skips the check.
     */
    private void verifyPayloadIdMatchesContainerId(final PermissionsType permissionsPayload,
            final IContainerItem container,
            final String containerLuid)
    {
        if (container == null)
        {
            return;
        }
        final String idFromPayload;
        final ContainerType containerType = container.getContainerType();

        if (containerType == ContainerType.Project)
        {
            final ProjectType projectType = permissionsPayload.getProject();
            if (projectType == null)
            {
                return;
            }
            idFromPayload = projectType.getId();
        }
        else
        {
            final DatabaseType databaseType = permissionsPayload.getDatabase();
            if (databaseType == null)
            {
                return;
            }
            idFromPayload = databaseType.getId();
        }

        // The comparison ignores case, so a payload id of "AB12" matches a container luid of
        // "ab12"; any other difference gives a 404 MISMATCHED_LUID naming both ids.
        if (!container.getLuid().equalsIgnoreCase(idFromPayload))
        {
            final String containerString = containerType.getValue().toLowerCase();
            throw new ResourceNotFoundRestException(
                    String.format("The %s template does not correspond to a %s", containerString, containerString),
                    RestApiErrorResponseCode.MISMATCHED_LUID,
                    "errors.resource_not_found.detail.mismatched_id",
                    containerLuid, idFromPayload);
        }
    }

    /**
     * Builds the template response for a container: projects include their owner, databases do
     * not, and any other container type throws NotImplementedException.
     */
    private TsResponse createContainerPermissionsResponse(final IAuthenticatedUser authUser,
            final IContainerItem container,
            final List<GranteeViewModel> allTemplates)
    {
        switch (container.getContainerType())
        {
            case Project:
                final IProject project = (IProject) container;
                final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                        m_userService.getUserForId(authUser, project.getOwnerId()));
                return ViewModelObjectFactory.createProjectPermissionsResponse(owner, project, allTemplates);
            case Database:
                final IDatabase database = (IDatabase) container;
                return ViewModelObjectFactory.createDatabasePermissionsResponse(database, allTemplates);
            default:
                throw new NotImplementedException("Unrecognized container type: " + container.getContainerType());
        }
    }

    /**
     * Picks the 403 code used when adding templates is denied; Table, Database, Datasource and
     * Flow have their own codes, and Workbook or any other type gets the workbook code.
     */
    private RestApiErrorResponseCode getForbiddenResponseCodeForTemplateType(TemplateType templateType)
    {
        switch (templateType)
        {
            case Table:
                return RestApiErrorResponseCode.ADD_PERMISSION_TEMPLATES_FOR_TABLE_FORBIDDEN;
            case Database:
                return RestApiErrorResponseCode.ADD_PERMISSION_TEMPLATES_FOR_DATABASE_FORBIDDEN;
            case Datasource:
                return RestApiErrorResponseCode.ADD_PERMISSION_TEMPLATES_FOR_DATASOURCE_FORBIDDEN;
            case Flow:
                return RestApiErrorResponseCode.ADD_PERMISSION_TEMPLATES_FOR_FLOW_FORBIDDEN;
            case Workbook:
                //fall-through
            default:
                return RestApiErrorResponseCode.ADD_PERMISSION_TEMPLATES_FOR_WORKBOOK_FORBIDDEN;
        }
    }

    /**
     * Project maps to PROJECT and every other container type to DATABASE, matching the two
     * container types this class builds template paths for.
     */
    private AuthorizableType convertContainerTypeToAuthType(final ContainerType type)
    {
        return type == ContainerType.Project ? AuthorizableType.PROJECT : AuthorizableType.DATABASE;
    }

    /**
     * Throws a 403 only when the template type is Database and the databases-in-projects feature
     * is off for this user; for other types the && stops before the feature service is called.
     */
    private void throwExceptionOnDBsInProjectFFOff(IAuthenticatedUser authUser, TemplateType templateType)
    {
        if (templateType == TemplateType.Database && !m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(authUser))
        {
            // The exception is created with a null last argument, so no underlying cause is
            // attached to this 403.
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.database.DatabasesInProjects_feature_not_enabled", null);
        }
    }
}
