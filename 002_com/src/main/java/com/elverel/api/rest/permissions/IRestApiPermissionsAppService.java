package com.elverel.api.rest.permissions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.PermissionsType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Permission operations grouped by content kind: datasource, collection, workbook, view, metric,
 * table, database and project. Add operations return a TsResponse view model. Delete operations
 * return nothing and name exactly one permission by grantee type, grantee id, permission name and
 * capability mode. Only the datasource, workbook, view, metric and table operations take the
 * request's API version; the collection, database and project ones do not. Templates are separate
 * from a container's own permissions. Database templates are read for the database's tables.
 * Project templates carry an explicit TemplateType for add and delete, and separate getters exist
 * per content kind (flows, workbooks, datasources, metrics, lenses, databases and data roles).
 */
public interface IRestApiPermissionsAppService {

    /* Datasource Permissions */
    /**
     * adds Permissions for a Datasource content
     * @param apiVersion : the REST API version of the request.
     * @param authenticatedUser : Authenticated user who is adding the permissions.
     * @param datasourceLuid : the content luid (resource) to add permissions to.
     * @param requestModel : the PermissionType object containing permissions to add for the resource
     * @return PermissionType response view model.
     */
    TsResponse addDatasourcePermissions(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser, String datasourceLuid, PermissionsType requestModel);

    /**
     * deletes custom Permission for a Datasource content for a particular user with a particular permission and capabilityMode
     * @param authenticatedUser : Authenticated user who is deleting the permission.
     * @param datasourceLuid : the content luid (resource) to delete permission from.
     * @param granteeId : the id of the grantee whose resource level permission is being deleted.
     * @param granteeType : the type of the grantee whose resource level permission is being deleted.
     * @param permissionName : name of the permission that needs to be deleted .
     * @param capabilityMode : capability mode of the permission that needs to be deleted.
     */
    void deleteDatasourcePermission(IAuthenticatedUser authenticatedUser, String datasourceLuid,
                                    IPermission.GranteeType granteeType, String granteeId, String permissionName, String capabilityMode);

    /**
     * get Permissions for a Datasource content
     * @param apiVersion : the REST API version of the request.
     * @param authenticatedUser : Authenticated user who is getting the permissions.
     * @return PermissionType response view model.
     */
    TsResponse getDatasourcePermissions(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser, String datasourceLuid);

    /* Collection Permissions */
    /**
     * adds Permissions for a Collection content
     * @param authenticatedUser : Authenticated user who is adding the permissions.
     * @param collectionLuid : the content luid (resource) to add permissions to.
     * @param requestModel : the PermissionType object containing permissions to add for the resource
     * @return PermissionType response view model.
     */
    TsResponse addCollectionPermissions(IAuthenticatedUser authenticatedUser, String collectionLuid, PermissionsType requestModel);

    /**
     * get Permissions for a Collection content
     * @param authenticatedUser : Authenticated user who is getting the permissions.
     * @return PermissionType response view model.
     */
    TsResponse getCollectionPermissions(IAuthenticatedUser authenticatedUser, String collectionLuid);

    /**
     * deletes custom Permission for a Collection content for a particular user with a particular permission and capabilityMode
     * @param authenticatedUser : Authenticated user who is deleting the permission.
     * @param collectionLuid : the content luid (resource) to delete permission from.
     * @param granteeId : the id of the grantee whose content level permission is being deleted.
     * @param granteeType : the type of the grantee whose content level permission is being deleted.
     * @param permissionName : name of the permission that needs to be deleted .
     * @param capabilityMode : capability mode of the permission that needs to be deleted.
     */
    void deleteCollectionPermission(IAuthenticatedUser authenticatedUser, String collectionLuid,
                                    IPermission.GranteeType granteeType, String granteeId, String permissionName, String capabilityMode);


    /* Workbook Permissions */
    /**
     * adds Permissions for a Workbook content
     * @param apiVersion : the REST API version of the request.
     * @param authenticatedUser : Authenticated user who is adding the permissions.
     * @param workbookLuid : the content luid (resource) to add permissions to.
     * @param requestModel : the PermissionType object containing permissions to add for the resource
     * @return PermissionType response view model.
     */
    TsResponse addWorkbookPermissions(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser, String workbookLuid, PermissionsType requestModel);

    /**
     * deletes custom Permission for a Workbook content for a particular user with a particular permission and capabilityMode
     * @param authenticatedUser : Authenticated user who is deleting the permission.
     * @param workbookLuid : the content luid (resource) to delete permission from.
     * @param granteeId : the id of the grantee whose content level permission is being deleted.
     * @param granteeType : the type of the grantee whose content level permission is being deleted.
     * @param permissionName : name of the permission that needs to be deleted .
     * @param capabilityMode : capability mode of the permission that needs to be deleted.
     */
    void deleteWorkbookPermission(IAuthenticatedUser authenticatedUser, String workbookLuid,
                                  IPermission.GranteeType granteeType, String granteeId, String permissionName, String capabilityMode);

    /**
     * get Permissions for a Workbook content
     * @param apiVersion : the REST API version of the request.
     * @param authenticatedUser : Authenticated user who is getting the permissions.
     * @return PermissionType response view model.
     */
    TsResponse getWorkbookPermissions(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser, String workbookLuid);

    /*View Permissions*/
    /**
     * adds Permissions for a View content
     * @param apiVersion : the REST API version of the request.
     * @param authenticatedUser : Authenticated user who is adding the permissions.
     * @param viewLuid : the content luid (resource) to add permissions to.
     * @param requestModel : the PermissionType object containing permissions to add for the resource
     * @return PermissionType response view model.
     */
    TsResponse addViewPermissions(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser, String viewLuid, PermissionsType requestModel);

    /**
     * deletes custom Permission for a View content for a particular user with a particular permission and capabilityMode
     * @param authenticatedUser : Authenticated user who is deleting the permission.
     * @param viewLuid : the content luid (resource) to delete permission from.
     * @param granteeId : the id of the grantee whose content level permission is being deleted.
     * @param granteeType : the type of the grantee whose content level permission is being deleted.
     * @param permissionName : name of the permission that needs to be deleted .
     * @param capabilityMode : capability mode of the permission that needs to be deleted.
     */
    void deleteViewPermission(IAuthenticatedUser authenticatedUser, String viewLuid,
                              IPermission.GranteeType granteeType, String granteeId, String permissionName, String capabilityMode);

    /**
     * get Permissions for a View content
     * @param apiVersion : the REST API version of the request.
     * @param authenticatedUser : Authenticated user who is getting the permissions.
     * @return PermissionType response view model.
     */
    TsResponse getViewPermissions(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser, String viewLuid);

    /*Metric Permissions*/
    /**
     * adds Permissions for a Metric content
     * @param apiVersion : the REST API version of the request.
     * @param authenticatedUser : Authenticated user who is adding the permissions.
     * @param metricLuid : the content luid (resource) to add permissions to.
     * @param requestModel : the PermissionType object containing permissions to add for the resource
     * @return PermissionType response view model.
     */
    TsResponse addMetricPermissions(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser, String metricLuid, PermissionsType requestModel);

    /**
     * deletes custom Permission for a Metric content for a particular user with a particular permission and capabilityMode
     * @param authenticatedUser : Authenticated user who is deleting the permission.
     * @param metricLuid : the content luid (resource) to delete permission from.
     * @param granteeId : the id of the grantee whose content level permission is being deleted.
     * @param granteeType : the type of the grantee whose content level permission is being deleted.
     * @param permissionName : name of the permission that needs to be deleted .
     * @param capabilityMode : capability mode of the permission that needs to be deleted.
     */
    void deleteMetricPermission(IAuthenticatedUser authenticatedUser, String metricLuid,
                                IPermission.GranteeType granteeType, String granteeId, String permissionName, String capabilityMode);

    /**
     * get Permissions for a Metric content
     * @param apiVersion : the REST API version of the request.
     * @param authenticatedUser : Authenticated user who is getting the permissions.
     * @return PermissionType response view model.
     */
    TsResponse getMetricPermissions(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser, String metricLuid);

    /*Table Permissions*/
    /**
     * adds Permissions for a Table content
     * @param apiVersion : the REST API version of the request.
     * @param authenticatedUser : Authenticated user who is adding the permissions.
     * @param tableLuid : the content luid (resource) to add permissions to.
     * @param requestModel : the PermissionType object containing permissions to add for the resource
     * @return PermissionType response view model.
     */
    TsResponse addTablePermissions(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser, String tableLuid, PermissionsType requestModel);

    /**
     * deletes custom Permission for a Table content for a particular user with a particular permission and capabilityMode
     * @param authenticatedUser : Authenticated user who is deleting the permission.
     * @param tableLuid : the content luid (resource) to delete permission from.
     * @param granteeId : the id of the grantee whose content level permission is being deleted.
     * @param granteeType : the type of the grantee whose content level permission is being deleted.
     * @param permissionName : name of the permission that needs to be deleted .
     * @param capabilityMode : capability mode of the permission that needs to be deleted.
     */
    void deleteTablePermission(IAuthenticatedUser authenticatedUser, String tableLuid,
                               IPermission.GranteeType granteeType, String granteeId, String permissionName, String capabilityMode);

    /**
     * get Permissions for a Table content
     * @param apiVersion : the REST API version of the request.
     * @param authenticatedUser : Authenticated user who is getting the permissions.
     * @return PermissionType response view model.
     */
    TsResponse getTablePermissions(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser, String tableLuid);

    /*Database Permissions*/
    /**
     * adds Permissions for a Database content
     * @param authenticatedUser : Authenticated user who is adding the permissions.
     * @param databaseLuid : the content luid (resource) to add permissions to.
     * @param requestModel : the PermissionType object containing permissions to add for the resource
     * @return PermissionType response view model.
     */
    TsResponse addDatabasePermissions(IAuthenticatedUser authenticatedUser, String databaseLuid, PermissionsType requestModel);

    /**
     * deletes custom Permission for a Database content for a particular user with a particular permission and capabilityMode
     * @param authenticatedUser : Authenticated user who is deleting the permission.
     * @param databaseLuid : the content luid (resource) to delete permission from.
     * @param granteeId : the id of the grantee whose content level permission is being deleted.
     * @param granteeType : the type of the grantee whose content level permission is being deleted.
     * @param permissionName : name of the permission that needs to be deleted .
     * @param capabilityMode : capability mode of the permission that needs to be deleted.
     */
    void deleteDatabasePermission(IAuthenticatedUser authenticatedUser, String databaseLuid,
                                  IPermission.GranteeType granteeType, String granteeId, String permissionName, String capabilityMode);

    /**
     * get Permissions for a Database content
     * @param authenticatedUser : Authenticated user who is getting the permissions.
     * @return PermissionType response view model.
     */
    TsResponse getDatabasePermissions(IAuthenticatedUser authenticatedUser, String databaseLuid);

    /*Project Permissions*/
    /**
     * adds Permissions for a Project content
     * @param authenticatedUser : Authenticated user who is adding the permissions.
     * @param projectLuid : the content luid (resource) to add permissions to.
     * @param requestModel : the PermissionType object containing permissions to add for the resource
     * @return PermissionType response view model.
     */
    TsResponse addProjectPermissions(IAuthenticatedUser authenticatedUser, String projectLuid, PermissionsType requestModel);

    /**
     * deletes custom Permission for a Project content for a particular user with a particular permission and capabilityMode
     * @param authenticatedUser : Authenticated user who is deleting the permission.
     * @param projectLuid : the content luid (resource) to delete permission from.
     * @param granteeId : the id of the grantee whose content level permission is being deleted.
     * @param granteeType : the type of the grantee whose content level permission is being deleted.
     * @param permissionName : name of the permission that needs to be deleted .
     * @param capabilityMode : capability mode of the permission that needs to be deleted.
     */
    void deleteProjectPermission(IAuthenticatedUser authenticatedUser, String projectLuid,
                                 IPermission.GranteeType granteeType, String granteeId, String permissionName, String capabilityMode);

    /**
     * get Permissions for a Project content
     * @param authenticatedUser : Authenticated user who is getting the permissions.
     * @return PermissionType response view model.
     */
    TsResponse getProjectPermissions(IAuthenticatedUser authenticatedUser, String projectLuid);

    /**
     * adds Permission templates for a Database content
     * @param authenticatedUser : Authenticated user who is adding the permission templates.
     * @param databaseLuid : the content luid (resource) to add permission templates to.
     * @param requestModel : the PermissionType object containing permission templates to add for the resource
     * @return PermissionType response view model.
     */
    TsResponse addDatabasePermissionTemplates(IAuthenticatedUser authenticatedUser, String databaseLuid,
                                              PermissionsType requestModel);


    /**
     * deletes a Permission template of a Database content for a particular grantee with a particular permission and capabilityMode
     * @param authenticatedUser : Authenticated user who is deleting the permission template.
     * @param databaseLuid : the content luid (resource) to delete the permission template from.
     * @param granteeId : the id of the grantee whose permission template is being deleted.
     * @param granteeType : the type of the grantee whose permission template is being deleted.
     * @param permissionName : name of the permission that needs to be deleted .
     * @param capabilityMode : capability mode of the permission that needs to be deleted.
     */
    void deleteDatabasePermissionTemplate(IAuthenticatedUser authenticatedUser, String databaseLuid,
                                 IPermission.GranteeType granteeType, String granteeId, String permissionName,
                                 String capabilityMode);

    /**
     * get Permission templates of a Database for its tables
     * @param authenticatedUser : Authenticated user who is getting the permission templates.
     * @return PermissionType response view model.
     */
    TsResponse getDatabasePermissionTemplatesForTables(IAuthenticatedUser authenticatedUser, String databaseLuid);


    /**
     * adds Permission templates for a Project content
     * @param authenticatedUser : Authenticated user who is adding the permission templates.
     * @param projectLuid : the content luid (resource) to add permission templates to.
     * @param templateType : the type of the permission templates to add.
     * @param customPermissions : the PermissionType object containing permission templates to add for the resource
     * @return PermissionType response view model.
     */
    TsResponse addProjectPermissionTemplates(IAuthenticatedUser authenticatedUser, String projectLuid,
                                             IPermissionTemplate.TemplateType templateType, PermissionsType customPermissions);


    /**
     * deletes a Permission template of a Project content for a particular grantee with a particular permission and capabilityMode
     * @param authenticatedUser : Authenticated user who is deleting the permission template.
     * @param projectLuid : the content luid (resource) to delete the permission template from.
     * @param granteeId : the id of the grantee whose permission template is being deleted.
     * @param granteeType : the type of the grantee whose permission template is being deleted.
     * @param permissionName : name of the permission that needs to be deleted .
     * @param capabilityMode : capability mode of the permission that needs to be deleted.
     * @param templateType : the type of the permission template.
     */
    void deleteProjectPermissionTemplate(IAuthenticatedUser authenticatedUser, String projectLuid,
                                         IPermission.GranteeType granteeType, String granteeId, String permissionName,
                                         String capabilityMode, IPermissionTemplate.TemplateType templateType);

    /**
     * get Permission templates of a Project for flows
     * @param authenticatedUser : Authenticated user who is getting the permission templates.
     * @return PermissionType response view model.
     */
    TsResponse getProjectPermissionTemplatesForFlows(IAuthenticatedUser authenticatedUser, String projectLuid);

    /**
     * get Permission templates of a Project for workbooks
     * @param authenticatedUser : Authenticated user who is getting the permission templates.
     * @return PermissionType response view model.
     */
    TsResponse getProjectPermissionTemplatesForWorkbooks(IAuthenticatedUser authenticatedUser, String projectLuid);

    /**
     * get Permission templates of a Project for datasources
     * @param authenticatedUser : Authenticated user who is getting the permission templates.
     * @return PermissionType response view model.
     */
    TsResponse getProjectPermissionTemplatesForDatasources(IAuthenticatedUser authenticatedUser, String projectLuid);

    /**
     * get Permission templates of a Project for metrics
     * @param authenticatedUser : Authenticated user who is getting the permission templates.
     * @return PermissionType response view model.
     */
    TsResponse getProjectPermissionTemplatesForMetrics(IAuthenticatedUser authenticatedUser, String projectLuid);


    /**
     * get Permission templates of a Project for lenses
     * @param authenticatedUser : Authenticated user who is getting the permission templates.
     * @return PermissionType response view model.
     */
    TsResponse getProjectPermissionTemplatesForLenses(IAuthenticatedUser authenticatedUser, String projectLuid);


    /**
     * get Permission templates of a Project for databases
     * @param authenticatedUser : Authenticated user who is getting the permission templates.
     * @return PermissionType response view model.
     */
    TsResponse getProjectPermissionTemplatesForDatabases(IAuthenticatedUser authenticatedUser, String projectLuid);


    /**
     * get Permission templates of a Project for data roles
     * @param authenticatedUser : Authenticated user who is getting the permission templates.
     * @return PermissionType response view model.
     */
    TsResponse getProjectPermissionTemplatesForDataroles(IAuthenticatedUser authenticatedUser, String projectLuid);
}
