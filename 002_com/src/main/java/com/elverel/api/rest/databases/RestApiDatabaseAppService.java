/*
 * Translates REST requests about databases, tables and columns into calls on the domain database
 * service, and turns the results into TsResponse view models and the domain exceptions into REST
 * exceptions with response codes and message keys. A single-item read joins the item with its
 * site, its active certification and certifier, its contact user and, for API 3.15 or later with
 * the databases-in-projects feature on, its parent project. List reads fetch the same data in
 * batches as maps keyed by content id. Updates parse the request into update params, apply them,
 * sync the certification indicator with the data quality service, then read the item back. Moving
 * databases between projects gathers each resource's failure and throws them together at the end.
 */
package com.elverel.api.rest.databases;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.elverel.api.rest.exceptions.AggregateRestException;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.util.RestApiContentPermissionMode;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.ColumnType;
import com.elverel.api.rest.viewmodels.ContentTypeAndIdType;
import com.elverel.api.rest.viewmodels.DatabaseGroupType;
import com.elverel.api.rest.viewmodels.DatabaseIdType;
import com.elverel.api.rest.viewmodels.DatabaseType;
import com.elverel.api.rest.viewmodels.LocationType;
import com.elverel.api.rest.viewmodels.NoLocationType;
import com.elverel.api.rest.viewmodels.TableType;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.ContactType;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.columns.ColumnUpdateParams;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.databases.DatabaseUpdateParams;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.databases.exceptions.EmbeddedDatabaseException;
import com.elverel.domain.content.databases.exceptions.errorcodes.DatabaseErrorCode;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.tables.TableUpdateParams;
import com.elverel.domain.content.tables.exceptions.EmbeddedTableException;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.exceptions.DatabaseException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.server.status.reporting.TableauRuntimeException;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A Spring-managed component with no mutable state: every field is final and is set once in the
 * constructor.
 */
@Component
public class RestApiDatabaseAppService {
    /**
     * Domain service behind every database, table and column read, write, delete, group and
     * ungroup call in this class.
     */
    private final IDatabaseService m_databaseService;
    private final ISiteService m_siteService;
    /**
     * Used only in getTables, to obtain the site's service-process user for the embedded-flag
     * lookup.
     */
    private final IAuthorizationService m_authorizationService;
    private final RestApiHelper m_restApiHelper;
    /**
     * The instance is used only for the ungroup response; every other response is built through
     * static methods on the same factory class.
     */
    private final DatabaseViewModelFactory m_databaseViewModelFactory;
    private final IDataQualityService m_dataQualityService;
    /**
     * Used only when moving databases, to add, move or remove a database's container.
     */
    private final ILocationService m_locationService;
    /**
     * Supplies the databases-in-projects feature flag that gates project lookups and the move
     * endpoint.
     */
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;
    private final IProjectService m_projectService;
    /**
     * Written to only on the move path, where unexpected failures are logged before being folded
     * into the aggregate error.
     */
    private final Logger m_logger = LoggerFactory.getLogger(RestApiDatabaseAppService.class);

    /**
     * Spring injects all nine collaborators; the constructor only stores them.
     */
    @Autowired
    public RestApiDatabaseAppService(IDatabaseService databaseService,
            ISiteService siteService,
            IAuthorizationService authorizationService,
            RestApiHelper restApiHelper,
            DatabaseViewModelFactory databaseViewModelFactory,
            IDataQualityService dataQualityService,
            ILocationService locationService,
            IDatabaseServiceFeatures databaseServiceFeatures,
            IProjectService projectService)
    {
        m_databaseService = databaseService;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_restApiHelper = restApiHelper;
        m_databaseViewModelFactory = databaseViewModelFactory;
        m_dataQualityService = dataQualityService;
        m_locationService = locationService;
        m_databaseServiceFeatures = databaseServiceFeatures;
        m_projectService = projectService;
    }

    /**
     * Order matters: parse the request, apply the update, write the certification change, then
     * read back certification, certifier, contact and project, so the response shows the state
     * after this update.
     */
    public TsResponse updateDatabase(RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            String databaseLuid,
            TsRequest request)
    {
        // Parsing happens outside the try, so a BadRequestRestException for an invalid
        // contentPermissions value reaches the caller unchanged instead of being rewrapped as
        // GENERIC_UPDATE_DATABASE_ERROR by the catch-all, and no update is attempted.
        DatabaseUpdateParams params = tryGetDatabaseUpdateParamsFromRequest(request.getDatabase());
        try
        {
            // The site is fetched before the update; if this lookup throws, the update is never
            // issued.
            ISite site = m_siteService.getSite(authUser);
            // The params also carry isCertified and certificationNote, but the certification
            // indicator itself is written by the separate data quality call that follows.
            IDatabase database = m_databaseService.updateDatabase(authUser, databaseLuid, params);
            Boolean isCertified = params.getIsCertified();
            String certificationNote = params.getCertificationNote();
            // Runs after the database update has been issued, so a failure here or in the reads
            // below becomes GENERIC_UPDATE_DATABASE_ERROR even though the update call has already
            // returned.
            notifyDataQualityServiceOfCertificationChanges(authUser, isCertified, certificationNote, database);
            Optional<IDataQualityIndicator> certification = getActiveCertification(authUser,
                    ContentType.DATABASE,
                    database.getId());
            Optional<IUser> certifier = getCertifier(authUser, certification);
            // Null for API versions before 3.15, when the feature is off, or when the lookup
            // fails; the response is then built without a project.
            IProject project = getProjectForContent(authUser, database.getId(), ContentType.DATABASE, apiVersion);
            // The contact argument may be null when the database has no contact or the helper
            // finds no matching user.
            return DatabaseViewModelFactory.createDatabaseResponse(apiVersion,
                    database,
                    site,
                    certification,
                    certifier,
                    m_restApiHelper.getUserOrNullForUserId(authUser, database.getContactId()),
                    project);
        }
        catch (EmbeddedDatabaseException ex)
        {
            // EmbeddedDatabaseException is answered as forbidden, with the luid given twice as
            // message arguments; this catch must stay ahead of the catch-all for Exception.
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_NOT_ALLOWED_ON_EMBEDDED_DATABASE,
                    "errors.bad_request.detail.embedded.database",
                    ex,
                    databaseLuid,
                    databaseLuid);
        }
        catch (PermissionDeniedException
                | UserCannotSeeException
                | ForbiddenOperationException
                | FeatureNotEnabledException ex)
        {
            // Permission, visibility, forbidden-operation and disabled-feature failures all map to
            // the same UPDATE_DATABASE_FORBIDDEN response naming the caller.
            throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_DATABASE_FORBIDDEN,
                    "errors.forbidden.detail.database.update",
                    ex,
                    authUser.getName(),
                    databaseLuid);
        }
        catch (NotFoundException ex)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATABASE_NOT_FOUND,
                    "errors.resource_not_found.detail.database",
                    ex,
                    databaseLuid,
                    databaseLuid);
        }
        catch (Exception ex)
        {
            // Any exception not matched above, runtime failures included, becomes a bad request
            // with the generic update error.
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_DATABASE_ERROR,
                    "errors.bad_request.detail.generic_update_database_error",
                    ex,
                    databaseLuid);
        }
    }

    /**
     * Asks for this item's indicators in the certification category only and keeps those marked
     * active; if several are active, findAny returns one of them, and if none are, the result is
     * empty.
     */
    private Optional<IDataQualityIndicator> getActiveCertification(IAuthenticatedUser authenticatedUser,
            ContentType contentType,
            int contentId)
    {
        return m_dataQualityService.getDataQualityIndicators(authenticatedUser,
                        contentType,
                        contentId,
                        Set.of(IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION)).stream()
                .filter(IDataQualityIndicator::getIsActive)
                .findAny();
    }

    /**
     * Resolves the user who made an active certification, in two steps so that neither an absent
     * certification nor an absent user id triggers a user lookup.
     */
    private Optional<IUser> getCertifier(IAuthenticatedUser authenticatedUser,
            Optional<IDataQualityIndicator> certification)
    {
        if (certification.isPresent() && certification.get().getUserId().isPresent())
        {
            // ofNullable turns a null from the helper into an empty Optional, so callers never
            // receive a null certifier.
            return Optional.ofNullable(m_restApiHelper.getUserOrNullForUserId(authenticatedUser,
                    certification.get().getUserId().get()));
        }

        return Optional.empty();
    }

    /**
     * Get the parent project for a given content item. Returns null if the API version is too old,
     * if the feature is not enabled, or if the service lookup fails.
     *
     * @param authenticatedUser the user making the request
     * @param contentId the id of the content item
     * @param contentType the type of the content
     * @param apiVersion the REST API version
     * @return the parent project, or null if not applicable
     */
    private IProject getProjectForContent(IAuthenticatedUser authenticatedUser,
            int contentId,
            ContentType contentType,
            RestApiVersion apiVersion)
    {
        // The try covers the feature check as well as the lookup, so an exception from either
        // yields null.
        try
        {
            // Short-circuit order: for a request on API 3.14 the version test fails first, and the
            // feature service is never consulted.
            if (!apiVersion.isEqualToOrAfter(RestApiVersion.V3_15)
                    || !m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(authenticatedUser))
            {
                return null;
            }
            // Asks the project service for the parent project of this single item, identified by
            // content type and integer id.
            return m_projectService.getParentProject(authenticatedUser, contentType, contentId);
        }
        catch (Exception e)
        {
            // Every exception is swallowed so that a failed project lookup never fails the read or
            // update that called it.
            return null;
        }
    }

    /**
     * Batch form of getProjectForContent for the list endpoints, keyed by content id and gated by
     * the same version and feature checks.
     */
    private Map<Integer, IProject> getContentIdToProjectMap(IAuthenticatedUser authenticatedUser,
                                                            ContentType contentType,
                                                            Collection<Integer> contentIds,
                                                            RestApiVersion restApiVersion)
    {
        if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_15)
                && m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(authenticatedUser))
        {
            try
            {
                // A single call resolves projects for the whole page of ids, avoiding one lookup
                // per item.
                return m_projectService.getContentIdToProjectMap(authenticatedUser, contentType, contentIds);
            }
            catch (Exception ignored)
            {
            }
        }

        // Reached when the version is too old, the feature is off, or the lookup threw; a fresh
        // empty HashMap means the factory finds no project for any id.
        return new HashMap<>();
    }

    /**
     * Parses a DatabaseType into a DatabaseUpdateParams
     *
     * @param databaseRequest the DatabaseType to be parsed
     * @return a DatabaseUpdateParams
     */
    private DatabaseUpdateParams tryGetDatabaseUpdateParamsFromRequest(DatabaseType databaseRequest)
    {
        // Only the fields set below are filled in; the contact and controlled-permissions fields
        // stay untouched when their request elements are absent.
        DatabaseUpdateParams params = new DatabaseUpdateParams();
        // The contact is set only when a contact element is present; a contact element with a null
        // id becomes an empty-string luid, and the contact type is always User.
        if (databaseRequest.getContact() != null)
        {
            params.setContactLuid(Strings.nullToEmpty(databaseRequest.getContact().getId()));
            params.setContactType(ContactType.User);
        }

        // Description, certified flag and certification note are copied as-is and may be null; a
        // null isCertified later means the certification is left unchanged.
        params.setDescription(databaseRequest.getDescription());
        params.setIsCertified(databaseRequest.isIsCertified());
        params.setCertificationNote(databaseRequest.getCertificationNote());
        // contentPermissions is optional; when it is absent the controlled-permissions flag is not
        // set.
        String permissionModeString = databaseRequest.getContentPermissions();
        if (permissionModeString != null)
        {
            RestApiContentPermissionMode permissionMode =
                    RestApiContentPermissionMode.fromString(permissionModeString);
            // fromString returns null for an unrecognised string, which is rejected as
            // INVALID_PARAMETER_VALUE with the offending text as the message argument.
            if (permissionMode == null)
            {
                throw new BadRequestRestException("The contentPermissions value is invalid.",
                        RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
                        "errors.bad_request.detail.invalid_database_permission_mode",
                        permissionModeString);
            }
            // Only a boolean survives from the parsed mode: whether permissions are locked.
            params.setIsControlledPermissionsEnabled(permissionMode.isPermissionsLocked());
        }
        return params;
    }

    /**
     * Validates a move target and returns container params for it; used by moveDatabasesInProjects
     * before any resource is moved.
     */
    public IContainerParams createProjectContainerParams(IAuthenticatedUser authUser, String locationId, String locationType)
    {
        try
        {
            // A null or empty type defaults to the PROJECT enum name, and anything else is
            // upper-cased: "project" becomes "PROJECT" and passes, while "folder" becomes "FOLDER"
            // and is rejected below.
            locationType = Strings.isNullOrEmpty(locationType) ? ContainerType.PROJECT.name() : locationType.toUpperCase();
            if (!ContainerType.PROJECT.name().equals(locationType))
            {
                // Thrown inside the try, so the InvalidParameterException catch below turns it
                // into INVALID_LOCATION_TYPE_VALUE.
                throw new InvalidParameterException();
            }
            // The returned project is discarded; the call is made only for its exceptions, which
            // check that the project exists in the caller's site and is accessible to the caller.
            m_projectService.getProjectBySiteIdAndLuid(authUser, authUser.getSiteId(), locationId);
            // The params keep the normalised, upper-cased type rather than the raw request value.
            return new ContainerParams(locationId, locationType);
        }
        catch (ContentNotFoundException ex)
        {
            // A project missing from the caller's site becomes PROJECT_NOT_FOUND with the location
            // id as the message argument.
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.PROJECT_NOT_FOUND,
                    "errors.resource_not_found.detail.project",
                    ex,
                    locationId);
        }
        catch (PermissionDeniedException e)
        {
            // Lacking permission on the target project is reported with the data-source move
            // message key and names both the user and the location.
            throw new ForbiddenRestException(RestApiErrorResponseCode.MOVE_DATASOURCE_PROJECT_PERMISSIONS_FORBIDDEN,
                    "errors.forbidden.detail.datasource.move_datasource_project_permissions",
                    e,
                    authUser.getName(),
                    locationId);
        }
        catch (InvalidParameterException ex)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_LOCATION_TYPE_VALUE,
                    "errors.bad_request.detail.invalid_location_type_value",
                    ex);
        }
        catch (Exception ex)
        {
            // Any other failure is still reported as PROJECT_NOT_FOUND, but with a bad-request
            // status instead of not-found.
            throw new BadRequestRestException(RestApiErrorResponseCode.PROJECT_NOT_FOUND,
                    "errors.resource_not_found.detail.project",
                    ex,
                    locationId);
        }
    }

    /**
     * Moves each listed database into one project, or out of its container, and returns an empty
     * response only if every resource succeeded.
     */
    public TsResponse moveDatabasesInProjects(RestApiVersion apiVersion,
                                IAuthenticatedUser authUser,
                                TsRequest request)
    {
        // Feature gate checked before the request body is read, so a disabled feature is reported
        // even for malformed requests.
        if (!m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(authUser))
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.database.query",
                    null);
        }
        // Failures are keyed by resource id; since this is a HashMap, a repeated id keeps only the
        // last failure recorded for it.
        Map<String, RestException> exceptions = new HashMap<>();
        LocationType location = request.getContentLocationRequest().getLocation();
        NoLocationType noLocation = request.getContentLocationRequest().getNoLocation();
        // Exactly one of location and noLocation must be given: both present, or both absent, is
        // rejected as a location conflict.
        if ((location != null && noLocation !=null) || (location == null && noLocation == null)) {
            throw new BadRequestRestException(RestApiErrorResponseCode.BAD_REQUEST ,
                    "errors.bad_request.detail.location.conflict",
                    null);
        }
        // The target is validated once, before the loop, so an invalid location fails the whole
        // request before any database is touched; with noLocation the params stay null, which
        // means remove.
        IContainerParams containerParams = location !=null ? createProjectContainerParams(authUser, location.getId(), location.getType()) : null;
        // Each resource is handled on its own, and failures are recorded rather than thrown, so
        // one bad id does not stop the remaining moves.
        for (ContentTypeAndIdType resource : request.getContentLocationRequest().getResourceList().getResource()) {
            moveContentToLocation(authUser, exceptions, containerParams, resource);
        }
        if(!exceptions.isEmpty())
        {
            // Thrown only after every resource has been tried; moves that already succeeded are
            // not undone by this method.
            throw new AggregateRestException(exceptions);
        }
        return new TsResponse();
    }

    /**
     * Moves one resource and records any failure in the shared map under the resource id instead
     * of throwing it.
     */
    private void moveContentToLocation(IAuthenticatedUser authUser,
            Map<String, RestException> exceptions,
            IContainerParams containerParams,
            ContentTypeAndIdType resource)
    {
        try
        {
            // A null content type is treated as a database, and the comparison ignores case:
            // "database" and "Database" pass, while "table" is recorded as an invalid type.
            if (resource.getContentType() != null && !ContentType.DATABASE.name().equalsIgnoreCase(resource.getContentType()))
            {
                exceptions.put(resource.getId(), new BadRequestRestException(
                        RestApiErrorResponseCode.INVALID_TYPE_LOCATION_PROJECT,
                        "errors.bad_request.detail.invalid_parameter",
                        null,
                        resource.getContentType()));
                return;
            }

            // Looked up by luid as the caller, so a database the caller cannot see or that does
            // not exist ends in the catches below.
            IDatabase database = m_databaseService.getDatabaseByLuid(authUser, resource.getId());
            // Embedded databases are rejected and recorded as forbidden before any container
            // change is made.
            if (database.getIsEmbedded())
            {
                exceptions.put(resource.getId(), new ForbiddenRestException(
                        RestApiErrorResponseCode.OPERATION_NOT_ALLOWED_ON_EMBEDDED_DATABASE,
                        "errors.bad_request.detail.embedded.database",
                        null,
                        resource.getId()));
                return;
            }
            // The location service works on integer id and content type, not on the luid from the
            // request.
            ContentParams contentParams = new ContentParams(database.getId(), ContentType.DATABASE);

            if (containerParams == null)
            {
                // Removal happens only if the database currently has a container, so asking to
                // remove an uncontained database is a silent no-op rather than an error.
                if (m_locationService.getContainerForContent(authUser, contentParams) != null) {
                    m_locationService.deleteContentFromContainer(authUser, contentParams);
                }
            }
            else
            {
                // Used whether or not the database already has a container, so the same call
                // covers both first placement and moving.
                m_locationService.addOrMoveContentToContainer(authUser, containerParams, contentParams, true, null);
            }
        }
         catch (UserCannotSeeException | PermissionDeniedException | FeatureNotEnabledException ex)
        {
            // The message arguments are the caller's name and the resource id.
            exceptions.put(resource.getId(), new ForbiddenRestException(
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.database.query",
                    ex,
                    authUser.getName(),
                    resource.getId()));
        }
        catch(NotFoundException e)
        {
            exceptions.put(resource.getId(), new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.DATABASE_NOT_FOUND,
                    "errors.resource_not_found.detail.database",
                    e,
                    resource.getId()));
        }
        catch(InvalidParameterException e)
        {
            // An invalid location type raised by the location service is recorded per resource
            // rather than failing the whole request.
            exceptions.put(resource.getId(), new BadRequestRestException(RestApiErrorResponseCode.INVALID_LOCATION_TYPE_VALUE,
                    "errors.bad_request.detail.invalid_location_type_value",
                    e));
        }
        catch (TableauRuntimeException ex)
        {
            // This runtime exception type carries server status info, whose status code and error
            // source are copied into the recorded RestException; it must stay ahead of the
            // catch-all for Exception.
            m_logger.error("MoveDatabasesInProjects TableauRuntimeException", ex);
            exceptions.put(resource.getId(), new RestException(ex.getServerStatusInfo().getTableauStatusCode(),
                    ex.getServerStatusInfo().getTableauErrorSource(),
                    RestApiErrorResponseCode.INTERNAL_SERVER_ERROR,
                    "errors.internal_server_error.summary",
                    "errors.bad_request.detail.generic_update_database_error",
                    ex,
                    resource.getId(), new Object[0]));
        }
         catch (Exception ex)
        {
            // Any other exception is logged and recorded as an internal server error with the
            // generic update message.
            m_logger.error("MoveDatabasesInProjects Exception", ex);
            exceptions.put(resource.getId(), new RestException(RestApiErrorResponseCode.INTERNAL_SERVER_ERROR,
                    "errors.internal_server_error.summary",
                    "errors.bad_request.detail.generic_update_database_error",
                    ex,
                    resource.getId()));
        }
    }

    /**
     * Get a page worth of databases for an authenticated user
     * @return a TsResponse with databases in it
     */
    public TsResponse getDatabases(RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            PagingParams pagingParams,
            RestApiFilterQuery filterQuery,
            List<SortOrderClause> sortClauses)
    {
        // No try block here: any exception from these service calls reaches the caller unchanged.
        ISite site = m_siteService.getSite(authUser);

        // Only databases the caller can read are returned; a null filterQuery sends a null filter
        // to the service.
        PageOfItems<IDatabase> databasesPage = m_databaseService
                .getDatabasesForUser(authUser,
                        ImmutableList.of(Cap.read),
                        filterQuery == null ? null : filterQuery.getFilterParams(),
                        sortClauses,
                        pagingParams);
        // Paging is checked against the total count before the page is enriched, so an
        // out-of-range page fails without further lookups.
        RestApiUtils.verifyPagingParamsIsInBound(pagingParams, databasesPage.totalCount);
        List<IDatabase> databases = databasesPage.itemsInPage;

        // Collecting ids into a Set drops duplicates before the batch lookups below.
        Set<Integer> databaseIds = databases.stream().map(ISearchServiceItem::getId).collect(Collectors.toSet());

        // One batch call returns certification indicators for every database on the page, keyed by
        // database id.
        Map<Integer, Collection<IDataQualityIndicator>> certifications =
                m_dataQualityService.getDataQualityIndicators(authUser,
                        ContentType.DATABASE,
                        databaseIds,
                        Set.of(IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION));

        // Only certifiers of active indicators are resolved, so inactive certifications cost no
        // user lookup.
        Set<Integer> certifierIds = getUserIds(certifications.values());
        Map<Integer, IUser> certifiers = m_restApiHelper.getUserIdsToUser(authUser, certifierIds);
        Map<Integer, IUser> contacts = m_restApiHelper.getContactsForDatabases(authUser, databases);
        // May be empty for old API versions, when the feature is off, or when the lookup fails.
        Map<Integer, IProject> dbIdsToProjectMap = getContentIdToProjectMap(authUser, ContentType.DATABASE,
                databaseIds, apiVersion);

        // The factory joins each database with its entry in each map by database id.
        return DatabaseViewModelFactory.createDatabasesResponse(apiVersion,
                databasesPage,
                site,
                certifications,
                certifiers,
                contacts,
                pagingParams,
                dbIdsToProjectMap);
    }

    /**
     * Flattens the per-item collections, keeps active indicators with a user id, and removes
     * duplicates; for example {1: [active by user 7, inactive by user 8], 2: [active, no user]}
     * gives {7}.
     */
    private Set<Integer> getUserIds(Collection<Collection<IDataQualityIndicator>> indicators)
    {
        return indicators.stream()
                .flatMap(Collection::stream)
                .filter(IDataQualityIndicator::getIsActive)
                .map(IDataQualityIndicator::getUserId)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());
    }

    /**
     * Gets the specified database
     *
     * @param user - the user making the request
     * @param databaseLuid - the Luid of the database
     * @return a TsResponse with the specified database in it, or an exception
     *
     * @throws ResourceNotFoundRestException
     * @throws BadRequestRestException
     */
    public TsResponse getDatabase(RestApiVersion restApiVersion, IAuthenticatedUser user, String databaseLuid)
    {
        try
        {
            // The database is fetched first, and its integer id drives the certification and
            // project lookups that follow.
            IDatabase database = m_databaseService.getDatabaseByLuid(user, databaseLuid);
            ISite site = m_siteService.getSite(user);
            Optional<IDataQualityIndicator> certification = getActiveCertification(user,
                    ContentType.DATABASE,
                    database.getId());
            Optional<IUser> certifier = getCertifier(user, certification);
            IProject project = getProjectForContent(user, database.getId(), ContentType.DATABASE, restApiVersion);
            return DatabaseViewModelFactory.createDatabaseResponse(restApiVersion,
                    database,
                    site,
                    certification,
                    certifier,
                    m_restApiHelper.getUserOrNullForUserId(user, database.getContactId()),
                    project);
        }
        catch (UserCannotSeeException | FeatureNotEnabledException ex)
        {
            // Only visibility and disabled-feature failures map to forbidden here; other exception
            // types, PermissionDeniedException among them, reach the catch-all below.
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.database.query",
                    ex,
                    user.getName(),
                    databaseLuid);
        }
        catch (NotFoundException ex)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATABASE_NOT_FOUND,
                    "errors.resource_not_found.detail.database",
                    ex,
                    databaseLuid);
        }
        catch (Exception ex)
        {
            // Any unmatched exception becomes GENERIC_QUERY_DATABASE_ERROR with a bad-request
            // status.
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_DATABASE_ERROR,
                    "errors.bad_request.detail.generic_query_database_error",
                    ex,
                    databaseLuid);
        }
    }

    /**
     * Delete the specified database.
     *
     * @param authUser - the user making the request
     * @param databaseLuid - the Luid of the database
     *
     * @throws ResourceNotFoundRestException
     * @throws BadRequestRestException
     */
    public void deleteDatabase(IAuthenticatedUser authUser, String databaseLuid)
    {
        try
        {
            // The whole operation is one service call; this method only maps its exceptions.
            m_databaseService.deleteDatabase(authUser, databaseLuid);
        }
        catch (UserCannotSeeException
                | PermissionDeniedException
                | ForbiddenOperationException
                | FeatureNotEnabledException ex)
        {
            // All four permission-style failures share one forbidden response naming the caller
            // and the luid.
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.database.delete_forbidden",
                    ex,
                    authUser.getName(),
                    databaseLuid);
        }
        catch (NotFoundException ex)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATABASE_NOT_FOUND,
                    "errors.resource_not_found.detail.database",
                    ex,
                    databaseLuid);
        }
        catch (Exception ex)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_DATABASE_ERROR,
                    "errors.bad_request.detail.generic_delete_database_error",
                    ex,
                    databaseLuid);
        }
    }

    /**
     * <p>Group databases into a single group.</p>
     * <p>The databases defined in the passed {@code tsRequest} databaseGroup will be grouped into one group. The primary database of the group is determined by the
     * {@code tsRequest}'s metadata database id.</p>
     *
     * @param authenticatedUser the {@code IAuthenticatedUser} object reprsenting the caller user
     * @param tsRequest the {@code TsRequest} object containing the databases to group
     * @return     the {@code TsResponse} object containing the primary group database
     *
     * @throws BadRequestRestException
     * @throws ForbiddenRestException
     * @throws ResourceNotFoundRestException
     * @throws RestException
     *
     * @see com.elverel.domain.content.databases.exceptions.errorcodes.DatabaseErrorCode
     */
    public TsResponse groupDatabases(IAuthenticatedUser authenticatedUser, TsRequest tsRequest)
    {
        // Starts as an empty string so every catch has a message argument, even when the failure
        // happens before the id is read from the request.
        String primaryDbId = "";
        try
        {
            DatabaseGroupType groupType = tsRequest.getDatabaseGroup();
            // The metadata database id names the primary database of the new group.
            primaryDbId = groupType.getMetadataDatabaseId();
            // The member ids are collected into a Set, so a repeated id is passed only once.
            Set<String> secondaryDbIds = groupType
                    .getDatabase().stream()
                    .map(DatabaseIdType::getId)
                    .collect(Collectors.toSet());

            // The domain service does the grouping and returns the primary database.
            IDatabase primaryDb = m_databaseService.groupDatabases(authenticatedUser, secondaryDbIds, primaryDbId);

            // The response carries only the primary database's luid and name, not a full database
            // view.
            DatabaseType responseDatabase = new DatabaseType();
            responseDatabase.setId(primaryDb.getLuid());
            responseDatabase.setName(primaryDb.getName());
            TsResponse response = new TsResponse();
            response.setDatabase(responseDatabase);
            return response;
        }
        catch (DatabaseException ex)
        {
            String strError;
            // Maps the domain error code to a DatabaseErrorCode so that known grouping rule
            // violations can get specific message keys.
            DatabaseErrorCode dbErrorCode = DatabaseErrorCode.valueOf(ex.getErrorCode().getErrorCode());
            // An unresolved code is reported as an internal error; exceptions thrown inside a
            // catch block are not caught by the sibling catches below.
            if (null == dbErrorCode)
            {
                throw new RestException(RestApiErrorResponseCode.INTERNAL_SERVER_ERROR,
                        "errors.internal_server_error.summary",
                        "errors.bad_request.detail.generic_group_database_error",
                        ex,
                        primaryDbId);
            }

            // Each listed rule violation picks its own message key but all share one bad-request
            // code; for example GROUP_DATABASES_MINIMUM_TWO_DATABASES yields the key for a group
            // of fewer than two.
            switch (dbErrorCode)
            {
                case GROUP_DATABASES_INCLUDES_GROUPED_DATABASES:
                {
                    strError = "errors.database.group.group_of_grouped_database_disallowed";
                    break;
                }
                case GROUP_DATABASES_MINIMUM_TWO_DATABASES:
                {
                    strError = "errors.database.group.group_of_less_than_2_disallowed";
                    break;
                }
                case GROUP_DATABASES_MULTIPLE_CONNECTION_TYPES:
                {
                    strError = "errors.database.group.group_of_dissimilar_connection_types_disallowed";
                    break;
                }
                case GROUP_DATABASES_CONTAINS_NON_DATABASE_SERVER:
                {
                    strError = "errors.database.group.group_of_non_database_servers_disallowed";
                    break;
                }
                case GROUP_DATABASES_MAX_DATABASES:
                {
                    strError = "errors.database.group.group_of_more_than_configured_disallowed";
                    break;
                }
                case GROUP_DATABASES_CONTAINS_EMBEDDED_AND_NONEMBEDDED_DATABASES:
                {
                    strError = "errors.database.group.group_of_embedded_and_non_embedded_databases_disallowed";
                    break;
                }
                default:
                {
                    // Any other database error code is an internal server error, not a bad
                    // request.
                    throw new RestException(RestApiErrorResponseCode.INTERNAL_SERVER_ERROR,
                            "errors.internal_server_error.summary",
                            "errors.bad_request.detail.generic_group_database_error",
                            ex,
                            primaryDbId);
                }
            }
            // Reached only through a break in the switch, so strError is always assigned when this
            // line runs.
            throw new BadRequestRestException(RestApiErrorResponseCode.OPERATION_NOT_ALLOWED_ON_DATABASE,
                    strError,
                    ex,
                    primaryDbId);
        }
        catch (UserCannotSeeException
                | PermissionDeniedException
                | ForbiddenOperationException
                | FeatureNotEnabledException ex)
        {
            // Permission-style failures share one forbidden response that names the caller and the
            // primary id.
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.database.group_forbidden",
                    ex,
                    authenticatedUser.getName(),
                    primaryDbId);
        }
        catch (NotFoundException ex)
        {
            // The not-found message key refers to the primary database, even when the missing
            // database might be a member.
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATABASE_NOT_FOUND,
                    "errors.resource_not_found.detail.group_primary_database",
                    ex,
                    primaryDbId);
        }
        catch (Exception ex)
        {
            // Any other exception becomes an internal server error rather than a bad request,
            // unlike the update and delete methods.
            throw new RestException(RestApiErrorResponseCode.INTERNAL_SERVER_ERROR,
                    "errors.internal_server_error.summary",
                    "errors.bad_request.detail.generic_group_database_error",
                    ex,
                    primaryDbId);
        }
    }

    /**
     * Ungroups a previously grouped database.
     *
     * @param authUser The user making the request
     * @param databaseLuid The database Luid to ungroup
     * @param copyMetadata Whether metadata is copied when ungrouping
     * @return The {@code TsResponse} object containing the ungrouped database
     *
     * @throws BadRequestRestException
     * @throws ForbiddenRestException
     * @throws ResourceNotFoundRestException
     * @throws RestException
     *
     * @see com.elverel.domain.content.databases.exceptions.errorcodes.DatabaseErrorCode
     */
    public TsResponse ungroupDatabase(IAuthenticatedUser authUser, String databaseLuid, boolean copyMetadata)
    {
        try
        {
            // The service returns a set of strings that the instance factory turns into the
            // response.
            Set<String> ungroupedDatabase = m_databaseService.ungroupDatabase(authUser, databaseLuid, copyMetadata);
            return m_databaseViewModelFactory.createUngroupDatabaseResponse(ungroupedDatabase);
        }
        catch (DatabaseException ex)
        {
            String strError;
            // Same error-code mapping as in groupDatabases, with the ungroup message keys.
            DatabaseErrorCode dbErrorCode = DatabaseErrorCode.valueOf(ex.getErrorCode().getErrorCode());
            if (null == dbErrorCode)
            {
                throw new RestException(RestApiErrorResponseCode.INTERNAL_SERVER_ERROR,
                        "errors.internal_server_error.summary",
                        "errors.bad_request.detail.generic_ungroup_database_error",
                        ex,
                        databaseLuid);
            }

            // The only error code that gets a bad-request response is trying to ungroup a database
            // that is not grouped.
            if (DatabaseErrorCode.UNGROUP_DATABASE_IS_NOT_GROUPED == dbErrorCode)
            {
                strError = "errors.database.ungroup.ungroup_of_ungrouped_database_is_disallowed";

                throw new BadRequestRestException(RestApiErrorResponseCode.BAD_REQUEST,
                        strError,
                        ex,
                        databaseLuid);
            }
            else
            {
                // Every other recognised database error code is treated as an internal server
                // error.
                throw new RestException(RestApiErrorResponseCode.INTERNAL_SERVER_ERROR,
                        "errors.internal_server_error.summary",
                        "errors.bad_request.detail.generic_ungroup_database_error",
                        ex,
                        databaseLuid);
            }
        }
        catch (UserCannotSeeException
                | PermissionDeniedException
                | ForbiddenOperationException
                | FeatureNotEnabledException ex)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.database.ungroup_forbidden",
                    ex,
                    authUser.getName(),
                    databaseLuid);
        }
        catch (NotFoundException ex)
        {
            // The not-found message key refers to the primary database named by the luid.
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATABASE_NOT_FOUND,
                    "errors.resource_not_found.detail.ungroup_primary_database",
                    ex,
                    databaseLuid);
        }
        catch (Exception ex)
        {
            // Any other exception becomes an internal server error.
            throw new RestException(RestApiErrorResponseCode.INTERNAL_SERVER_ERROR,
                    "errors.internal_server_error.summary",
                    "errors.bad_request.detail.generic_ungroup_database_error",
                    ex,
                    databaseLuid);
        }
    }

    /**
     * Same flow as updateDatabase, plus a lookup of the owning database to report whether the
     * table is embedded.
     */
    public TsResponse updateTable(RestApiVersion apiVersion,
                                  IAuthenticatedUser authUser,
                                  String tableLuid,
                                  TsRequest request)
    {
        try
        {
            ISite site = m_siteService.getSite(authUser);
            // Parsing is inside the try here, so any exception thrown while reading the table
            // element ends as GENERIC_UPDATE_TABLE_ERROR.
            TableUpdateParams params = getTableUpdateParamsFromRequest(request.getTable());
            ITable table = m_databaseService.updateTable(authUser, tableLuid, params);
            Boolean isCertified = params.getIsCertified();
            String certificationNote = params.getCertificationNote();
            // Certification is synced after the table update and before the read-back, so the
            // response shows the new state.
            notifyDataQualityServiceOfCertificationChanges(authUser, isCertified, certificationNote, table);
            // A second lookup through the table's database id; a NotFoundException from it is
            // reported as TABLE_NOT_FOUND as well.
            boolean isEmbedded = m_databaseService.getDatabase(authUser, table.getDatabaseId()).getIsEmbedded();
            Optional<IDataQualityIndicator> certification = getActiveCertification(authUser, ContentType.TABLE, table.getId());
            Optional<IUser> certifier = getCertifier(authUser, certification);
            IProject project = getProjectForContent(authUser, table.getId(), ContentType.TABLE, apiVersion);
            return DatabaseViewModelFactory.createTableResponse(apiVersion,
                    table,
                    site,
                    certification,
                    certifier,
                    m_restApiHelper.getUserOrNullForUserId(authUser, table.getContactId()),
                    isEmbedded,
                    project);
        }
        catch (EmbeddedTableException ex)
        {
            // EmbeddedTableException maps to forbidden with the table luid given twice; it must
            // stay ahead of the catch-all for Exception.
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_NOT_ALLOWED_ON_EMBEDDED_TABLE,
                "errors.bad_request.detail.embedded.table",
                ex,
                tableLuid,
                tableLuid);
        }
        catch (PermissionDeniedException
                | UserCannotSeeException
                | ForbiddenOperationException
                | FeatureNotEnabledException ex)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_TABLE_FORBIDDEN,
                "errors.forbidden.detail.table.update",
                ex,
                authUser.getName(),
                tableLuid);
        }
        catch (NotFoundException ex)
        {
            // Not-found failures from the table lookup or from the database lookup both map to
            // TABLE_NOT_FOUND.
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.TABLE_NOT_FOUND,
                "errors.resource_not_found.detail.table",
                ex,
                tableLuid,
                tableLuid);
        }
        catch (Exception ex)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_TABLE_ERROR,
                "errors.bad_request.detail.generic_update_table_error",
                ex,
                tableLuid);
        }
    }

    /**
     * Parses a TableType into a TableUpdateParams
     *
     * @param tableRequest the TableType to be parsed
     * @return a TableUpdateParams
     */
    private TableUpdateParams getTableUpdateParamsFromRequest(TableType tableRequest)
    {
        // Same mapping as for databases, minus contentPermissions: tables carry no
        // controlled-permissions setting in these params.
        TableUpdateParams params = new TableUpdateParams();
        if (tableRequest.getContact() != null)
        {
            // A contact element with a null id becomes an empty-string luid, and the contact type
            // is always User.
            params.setContactLuid(Strings.nullToEmpty(tableRequest.getContact().getId()));
            params.setContactType(ContactType.User);
        }

        params.setDescription(tableRequest.getDescription());
        params.setIsCertified(tableRequest.isIsCertified());
        params.setCertificationNote(tableRequest.getCertificationNote());
        return params;
    }

    /**
     * Get a page worth of tables for an authenticated user
     * @return a TsResponse with tables in it
     */
    public TsResponse getTables(RestApiVersion apiVersion,
                                IAuthenticatedUser authUser,
                                PagingParams pagingParams,
                                RestApiFilterQuery filterQuery,
                                List<SortOrderClause> sortClauses)
    {
        // No try block: exceptions from these calls reach the caller unchanged.
        ISite site = m_siteService.getSite(authUser);

        PageOfItems<ITable> tablesPage = m_databaseService
                .getTablesForUser(authUser,
                        ImmutableList.of(Cap.read),
                        filterQuery == null ? null : filterQuery.getFilterParams(),
                        sortClauses,
                        pagingParams);
        // Paging is checked against the total count before the page is enriched.
        RestApiUtils.verifyPagingParamsIsInBound(pagingParams, tablesPage.totalCount);
        List<ITable> tables = tablesPage.itemsInPage;
        // Embedded flags are read as the site's service-process user rather than the caller, so
        // that lookup does not depend on the caller's own permissions.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
        // Ids are kept as a List here, in page order.
        List<Integer> tableIds = tables.stream().map(ITable::getId).collect(Collectors.toList());
        // One batch call maps each table id to whether its database is embedded.
        Map<Integer, Boolean> tableIdToIsEmbedded = m_databaseService.getTableIdToIsEmbedded(serviceProcessUser, tableIds);
        Map<Integer, Collection<IDataQualityIndicator>> certifications =
                m_dataQualityService.getDataQualityIndicators(authUser,
                        ContentType.TABLE,
                        tableIds,
                        Set.of(IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION));

        // Only active certifications contribute certifier ids to the user lookup.
        Set<Integer> certifierIds = getUserIds(certifications.values());
        Map<Integer, IUser> certifiers = m_restApiHelper.getUserIdsToUser(authUser, certifierIds);
        Map<Integer, IUser> contacts = m_restApiHelper.getContactsForTables(authUser, tables);
        // May be empty for old API versions, when the feature is off, or when the lookup fails.
        Map<Integer, IProject> projectMap = getContentIdToProjectMap(authUser, ContentType.TABLE, tableIds, apiVersion);

        return DatabaseViewModelFactory.createTablesResponse(apiVersion,
                tablesPage,
                site,
                certifications,
                certifiers,
                contacts,
                tableIdToIsEmbedded,
                pagingParams,
                projectMap);
    }

    /**
     * Gets the specified table for an authenticated user
     *
     * @param user - the IAuthenticatedUser making the request
     * @param tableLuid - the Luid of the table
     * @return a TsResponse with the table in it, or an exception
     *
     * @throws ResourceNotFoundRestException
     * @throws BadRequestRestException
     */
    public TsResponse getTable(RestApiVersion restApiVersion, IAuthenticatedUser user, String tableLuid)
    {
        try
        {
            // The table is fetched first; its database id and integer id drive the lookups below.
            ITable table = m_databaseService.getTableByLuid(user,tableLuid);
            ISite site = m_siteService.getSite(user);
            // A missing owning database raises NotFoundException, which is reported as
            // TABLE_NOT_FOUND.
            boolean isEmbedded = m_databaseService.getDatabase(user,table.getDatabaseId()).getIsEmbedded();
            Optional<IDataQualityIndicator> certification = getActiveCertification(user,
                    ContentType.TABLE,
                    table.getId());
            Optional<IUser> certifier = getCertifier(user, certification);
            IProject project = getProjectForContent(user, table.getId(), ContentType.TABLE, restApiVersion);
            return DatabaseViewModelFactory.createTableResponse(restApiVersion,
                    table,
                    site,
                    certification,
                    certifier,
                    m_restApiHelper.getUserOrNullForUserId(user, table.getContactId()),
                    isEmbedded,
                    project);
        }
        catch (UserCannotSeeException | FeatureNotEnabledException ex)
        {
            // Only visibility and disabled-feature failures map to forbidden; other exception
            // types reach the catch-all.
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.table.query",
                ex,
                user.getName(),
                tableLuid);
        }
        catch (NotFoundException ex)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.TABLE_NOT_FOUND,
                "errors.resource_not_found.detail.table",
                ex,
                tableLuid);
        }
        catch (Exception ex)
        {
            // Any unmatched exception becomes GENERIC_QUERY_TABLE_ERROR.
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_TABLE_ERROR,
                "errors.bad_request.detail.generic_query_table_error",
                ex,
                tableLuid);
        }
    }

    /**
     * Delete the specified table.
     *
     * @param authUser The user making the request
     * @param tableLuid The luid of the table
     *
     * @throws ResourceNotFoundRestException
     * @throws BadRequestRestException
     */
    public void deleteTable(IAuthenticatedUser authUser, String tableLuid)
    {
        try
        {
            // The whole operation is one service call; this method only maps its exceptions.
            m_databaseService.deleteTable(authUser, tableLuid);
        }
        catch (UserCannotSeeException
                | PermissionDeniedException
                | ForbiddenOperationException
                | FeatureNotEnabledException ex)
        {
            // All four permission-style failures share one forbidden response naming the caller
            // and the table luid.
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.table.delete_forbidden",
                ex,
                authUser.getName(),
                tableLuid);
        }
        catch (NotFoundException ex)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.TABLE_NOT_FOUND,
                "errors.resource_not_found.detail.table",
                ex,
                tableLuid);
        }
        catch (Exception ex)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_TABLE_ERROR,
                "errors.bad_request.detail.generic_delete_table_error",
                ex,
                tableLuid);
        }
    }

    /**
     * Updates a column, and returns its updated representation
     */
    public TsResponse updateColumn(RestApiVersion apiVersion,
                                  IAuthenticatedUser authUser,
                                  String tableLuid,
                                  String columnLuid,
                                  TsRequest request)
    {
        // The column is updated by luid alone; tableLuid is used only as a message argument when
        // the table is not found.
        try
        {
            // Fetches the site by the caller's site id rather than by the user object as the other
            // methods do.
            ISite site = m_siteService.getSite(authUser.getSiteId());
            ColumnUpdateParams params = getColumnUpdateParamsFromRequest(request.getColumn());
            IColumn column = m_databaseService.updateColumn(authUser, columnLuid, params);
            // The table comes from the updated column's own table id, not from the tableLuid in
            // the path.
            ITable table = m_databaseService.getTable(authUser, column.getTableId());
            return DatabaseViewModelFactory.createColumnResponse(apiVersion, column, site, table);
        }
        catch (PermissionDeniedException
                | UserCannotSeeException
                | ForbiddenOperationException
                | FeatureNotEnabledException ex)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_COLUMN_FORBIDDEN,
                "errors.forbidden.detail.column.update",
                ex,
                authUser.getName(),
                columnLuid);
        }
        catch (NotFoundException ex)
        {
            // The error code on the NotFoundException decides whether the table or the column is
            // reported missing; any other code is reported as a missing column.
            if (ex.getErrorCode() == CommonErrorCode.TABLE_NOT_FOUND)
            {
                throw new ResourceNotFoundRestException(RestApiErrorResponseCode.TABLE_NOT_FOUND,
                    "errors.resource_not_found.detail.table",
                    ex,
                    tableLuid,
                    tableLuid);
            }
            else
            {
                throw new ResourceNotFoundRestException(RestApiErrorResponseCode.COLUMN_NOT_FOUND,
                    "errors.resource_not_found.detail.column",
                    ex,
                    columnLuid,
                    columnLuid);
            }
        }
        catch (Exception ex)
        {
            // Any unmatched exception becomes GENERIC_UPDATE_COLUMN_ERROR.
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_COLUMN_ERROR,
                "errors.bad_request.detail.generic_update_column_error",
                ex,
                columnLuid);
        }
    }

    /**
     * Parses a ColumnType into a ColumnUpdateParams
     *
     * @param columnRequest the ColumnType to be parsed
     * @return a ColumnUpdateParams
     */
    private ColumnUpdateParams getColumnUpdateParamsFromRequest(ColumnType columnRequest)
    {
        // Only the description is copied; no other column property can be changed through this
        // path.
        ColumnUpdateParams params = new ColumnUpdateParams();
        params.setDescription(columnRequest.getDescription());
        return params;
    }

    /**
     * Get a page worth of columns for an authenticated user
     * @return a TsResponse with columns in it
     *
     * @throws ResourceNotFoundRestException
     */
    public TsResponse getColumns(RestApiVersion apiVersion,
                                 IAuthenticatedUser authUser,
                                 String tableId,
                                 PagingParams pagingParams,
                                 RestApiFilterQuery filterQuery,
                                 List<SortOrderClause> sortClauses,
                                 RestApiFieldsList fieldsList)
    {
        // Fetched outside the try, so a failure here reaches the caller unchanged.
        ISite site = m_siteService.getSite(authUser);
        ITable table;
        try
        {
            // Only NotFoundException is translated; any other exception from the table lookup
            // reaches the caller as-is.
            table = m_databaseService.getTableByLuid(authUser, tableId);
        }
        catch (NotFoundException ex)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.TABLE_NOT_FOUND,
                    "errors.resource_not_found.detail.table",
                    ex,
                    tableId);
        }

        // Columns are queried by the table luid string with read capability; a null filterQuery
        // sends a null filter.
        List<IColumn> columns = m_databaseService
                .getColumnsForUserForTable(authUser,
                        tableId,
                        ImmutableList.of(Cap.read),
                        filterQuery == null ? null : filterQuery.getFilterParams(),
                        sortClauses,
                        pagingParams);
        // The bounds check uses the size of the returned list, not a separate total count.
        RestApiUtils.verifyPagingParamsIsInBound(pagingParams, columns.size());

        // The table fetched above supplies the table context for every column in the response.
        return DatabaseViewModelFactory.createColumnsResponse(apiVersion, columns, table, site);
    }

    /**
     * Gets the specified column
     *
     * @param user the IAuthenticatedUser making the request
     * @param tableLuid the luid of the table
     * @param columnLuid the luid of the column
     * @return TsResponse object with a single column
     *
     * @throws ForbiddenRestException
     * @throws ResourceNotFoundRestException
     * @throws BadRequestRestException
     */
    public TsResponse getColumn(RestApiVersion restApiVersion,
                                IAuthenticatedUser user,
                                String tableLuid,
                                String columnLuid)
    {
        try
        {
            // The column and the table are looked up separately by their own luids.
            IColumn column = m_databaseService.getColumnByLuid(user,columnLuid);
            ISite site = m_siteService.getSite(user);
            ITable table = m_databaseService.getTableByLuid(user, tableLuid);
            return DatabaseViewModelFactory.createColumnResponse(restApiVersion,column, site, table);
        }
        catch (UserCannotSeeException | FeatureNotEnabledException ex)
        {
            // Only visibility and disabled-feature failures map to forbidden; other exception
            // types reach the catch-all.
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.column.query",
                ex,
                user.getName(),
                columnLuid);
        }
        catch (NotFoundException ex)
        {
            RestApiErrorResponseCode code;
            String detail;
            // A TABLE_NOT_FOUND error code means the table lookup failed; any other not-found is
            // treated as a missing column.
            if (ex.getErrorCode() == CommonErrorCode.TABLE_NOT_FOUND)
            {
                code = RestApiErrorResponseCode.TABLE_NOT_FOUND;
                detail = "errors.resource_not_found.detail.table";
            }
            else
            {
                code = RestApiErrorResponseCode.COLUMN_NOT_FOUND;
                detail = "errors.resource_not_found.detail.column";
            }

            // In both cases the message argument is the column luid, even when the table is the
            // missing item.
            throw new ResourceNotFoundRestException(code, detail,
                ex,
                columnLuid);
        }
        catch (Exception ex)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_COLUMN_ERROR,
                "errors.bad_request.detail.generic_query_column_error",
                ex,
                columnLuid);
        }
    }
    /**
     * Deletes a column
     *
     * @param authUser - the user making the request
     * @param columnLuid - the lud of the column
     *
     * @throws ResourceNotFoundRestException
     * @throws BadRequestRestException
     */
    public void deleteColumn(IAuthenticatedUser authUser, String columnLuid)
    {
        try
        {
            // The whole operation is one service call by column luid; this method only maps its
            // exceptions.
            m_databaseService.deleteColumn(authUser, columnLuid);
        }
        catch (UserCannotSeeException
                | PermissionDeniedException
                | FeatureNotEnabledException ex)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.column.delete_forbidden",
                ex,
                authUser.getName(),
                columnLuid);
        }
        catch (NotFoundException ex)
        {
            RestApiErrorResponseCode code;
            String detail;
            // The same table-versus-column split as getColumn, again with the column luid as the
            // message argument.
            if (ex.getErrorCode() == CommonErrorCode.TABLE_NOT_FOUND)
            {
                code = RestApiErrorResponseCode.TABLE_NOT_FOUND;
                detail = "errors.resource_not_found.detail.table";
            }
            else
            {
                code = RestApiErrorResponseCode.COLUMN_NOT_FOUND;
                detail = "errors.resource_not_found.detail.column";
            }

            throw new ResourceNotFoundRestException(code, detail,
                ex,
                columnLuid);
        }
        catch (Exception ex)
        {
            // Any unmatched exception becomes GENERIC_DELETE_COLUMN_ERROR.
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_COLUMN_ERROR,
                "errors.bad_request.detail.generic_delete_column_error",
                ex,
                columnLuid);
        }
    }

    /**
     * Writes the certification indicator for a database or table after an update, driven by the
     * certified flag and note from the request.
     */
    private void notifyDataQualityServiceOfCertificationChanges(IAuthenticatedUser authUser,
            Boolean isCertified,
            String certificationNote,
            IContentItem contentItem)
    {
        // A null isCertified means the request did not touch certification, so nothing is written,
        // whatever the note says.
        if (isCertified != null)
        {
            // Either flag true or a non-blank note keeps an indicator: true with no note adds or
            // updates a certification, and false with the note "pending review" updates the
            // indicator with false.
            if (Boolean.TRUE.equals(isCertified)
                    || StringUtils.isNotBlank(certificationNote))
            {
                // The indicator is written as CERTIFIED with the request's flag and note for just
                // this one item.
                m_dataQualityService.addOrUpdateDataQualityIndicators(authUser,
                        Set.of(contentItem),
                        IDataQualityIndicator.IndicatorName.CERTIFIED,
                        isCertified,
                        certificationNote,
                        false);
            }
            else
            {
                // False with a null or blank note, such as "  ", deletes every
                // certification-category indicator on the item.
                m_dataQualityService.deleteDataQualityIndicators(authUser,
                        Set.of(contentItem),
                        Set.of(IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION));
            }
        }
    }
}
