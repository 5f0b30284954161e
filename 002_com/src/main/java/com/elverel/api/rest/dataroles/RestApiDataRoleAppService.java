/*
 * Adapts data role REST requests to IDataRoleService and turns the domain results into TsResponse
 * view models through DataRoleViewModelFactory. Most public methods follow one path: convert the
 * request input (view model, filter query, paging) into domain parameters, call the data role
 * service, add project, owner, site or datasource lookups where the response needs them, then
 * build the response. Domain exceptions are rethrown as REST exceptions, with
 * IllegalArgumentException becoming a bad request in every method that catches anything. Requests
 * and responses name datasources by LUID, while the domain uses integer IDs, so private helpers
 * translate in both directions. Apart from the collaborators injected in the constructor, the
 * instance keeps no state between calls.
 */
package com.elverel.api.rest.dataroles;

import com.google.common.collect.ImmutableSet;
import com.vallalor.microservices.status.client.RemoteResourceExhaustedException;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataRoleType;
import com.elverel.api.rest.viewmodels.DistinctValueListType;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.PagingParamsWithToken;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.model.CreateOrUpdateDataRoleParams;
import com.elverel.domain.content.dataroles.model.DataType;
import com.elverel.domain.content.dataroles.model.FieldConceptFilter;
import com.elverel.domain.content.dataroles.model.FieldRole;
import com.elverel.domain.content.dataroles.model.IndexingStatusResponseModel;
import com.elverel.domain.content.dataroles.model.ListDataRolesResponseModel;
import com.elverel.domain.content.dataroles.model.ListValueConceptsResponseModel;
import com.elverel.domain.content.dataroles.model.MatchValuesRequestParams;
import com.elverel.domain.content.dataroles.model.MatchValuesResponse;
import com.elverel.domain.content.dataroles.model.ValueConceptFilter;
import com.elverel.domain.content.dataroles.model.ValueConceptIncludes;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionException;

@Component
public class RestApiDataRoleAppService implements IRestApiDataRoleAppService {

    private final IDataRoleService m_dataRoleService;

    private final ISiteService m_siteService;

    private final IDatasourceService m_datasourceService;

    /**
     * Shared helper used for project and user lookups and for the batch project, owner and
     * datasource maps built when listing.
     */
    private final RestApiHelper m_restApiHelper;

    private final IUrlBuilder m_urlBuilder;

    private final IProjectService m_projectService;

    /**
     * Checked per site by listDataRoles to choose between two ways of resolving each role's
     * project.
     */
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Spring injects every collaborator once, and the constructor only stores them.
     */
    @Autowired
    public RestApiDataRoleAppService(IDataRoleService dataRoleService,
            ISiteService siteService,
            IDatasourceService datasourceService,
            RestApiHelper restApiHelper,
            IUrlBuilder urlBuilder,
            IProjectService projectService,
            IFeatureActivationService featureActivationService) {
        m_dataRoleService = dataRoleService;
        m_siteService = siteService;
        m_datasourceService = datasourceService;
        m_restApiHelper = restApiHelper;
        m_urlBuilder = urlBuilder;
        m_projectService = projectService;
        m_featureActivationService = featureActivationService;
    }

    @Override
    public TsResponse createOrUpdateDataRole(IAuthenticatedUser authUser, String fieldConceptKey, DataRoleType dataRole,
        RestApiVersion restApiVersion) throws Exception {
        // Rejects a missing body or field concept before any project or datasource lookup runs.
        if (dataRole == null || dataRole.getFieldConcept() == null) {
            throw new BadRequestRestException("No field concept provided in the request.",
                RestApiErrorResponseCode.BAD_REQUEST, "errors.bad_request.detail.general");
        }

        ProjectType projectType = dataRole.getProject();

        // A request without a project passes null as its ID, so the helper picks the project. The
        // result is dereferenced below for its ID and name.
        IProject project = m_restApiHelper.getProject(authUser, projectType == null ? null : projectType.getId());

        // The datasource LUID is resolved to an internal ID before the create or update call.
        CreateOrUpdateDataRoleParams params = DataRoleViewModelFactory
            .convertDataRoleToCreateDataRoleParams(dataRole,
                project.getId(),
                getDatasourceID(dataRole, authUser));

        IDataRole model;
        // An empty key selects create. A null key would throw NullPointerException here, so a
        // create must pass an empty string rather than null.
        Boolean isCreateRequest = fieldConceptKey.isEmpty();
        // Only the service call sits in this try. The specific catches must stay ahead of the
        // final catch of Exception, or that catch would take every case.
        try {
            if (isCreateRequest) {
                model = m_dataRoleService.createDataRole(authUser, params);
            } else {
                model = m_dataRoleService.updateDataRole(authUser, params, fieldConceptKey);
            }
        } catch (IllegalArgumentException e) {
            throw new BadRequestRestException(e.getMessage(), RestApiErrorResponseCode.BAD_REQUEST,
                "errors.bad_request.detail.general");
        } catch (ResourceWithNameExistsException e) {
            throw new ResourceConflictRestException(RestApiErrorResponseCode.DATA_ROLE_ALREADY_EXISTS_ERROR,
                "errors.resource_conflict.detail.data_role_already_exists", e, dataRole.getName(), project.getName());
        } catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATA_ROLE_NOT_FOUND,
                "errors.resource_not_found.detail.data_role", e, fieldConceptKey);
        } catch (TransactionException e) {
            throw new RestException(RestApiErrorResponseCode.INTERNAL_SERVER_ERROR,
                "errors.internal_server_error.summary", "errors.internal_server_error.data_role.detail", e);
        } catch (Exception e) {
            if (isCreateRequest) {
                throw e;
            } else {
                throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_DATA_ROLE_ERROR,
                    "errors.bad_request.detail.generic_update_data_role_error", e, fieldConceptKey);
            }
        }

        // The site comes from the saved model's site ID and is used for both the absolute web page
        // URL and the response.
        ISite site = m_siteService.getSite(authUser, model.getSiteId());
        IUser owner = m_restApiHelper.getUserOrNullForUserId(authUser, model.getOwnerId());

        String webPageUrl = m_urlBuilder.createAbsoluteDataRoleUrl(site, model.getId());

        // The saved model's datasource ID is turned back into a LUID, so the response names the
        // datasource the same way the request did.
        TsResponse tsResponse = DataRoleViewModelFactory.createDataRoleResponse(
            model,
            project,
            owner,
            site,
            getDatasourceLuid(model, authUser),
            restApiVersion,
            webPageUrl);
        return tsResponse;
    }

    @Override
    public void deleteDataRole(IAuthenticatedUser authUser, String fieldConceptKey) throws Exception {
        // No exception mapping is done here, so any failure from the service reaches the caller as
        // thrown.
        m_dataRoleService.deleteDataRoleByFieldConceptKey(authUser, fieldConceptKey);
    }

    @Override
    public TsResponse listDataRoles(IAuthenticatedUser authUser, RestApiFilterQuery filterQuery, int pageSize,
        String pageToken, RestApiFieldsList fieldsList, RestApiVersion restApiVersion) throws Exception {
        try {
            // A non-numeric dataType or fieldRole makes Integer.parseInt throw
            // NumberFormatException, a subclass of IllegalArgumentException, so it ends in the bad
            // request catch below.
            ListDataRolesResponseModel groupResponse = m_dataRoleService.listDataRoles(authUser,
                buildFieldConceptFilter(filterQuery), new PagingParamsWithToken(pageSize, pageToken));

            Map<Integer,IProject> dataRoleIdToProject;
            // The flag is read for the caller's site, so different sites can take different
            // branches.
            if (m_featureActivationService.isFeatureActive("RefactorProject", authUser.getSiteId())) {
                dataRoleIdToProject = m_restApiHelper.getContentIdToProjectMap(
                        authUser, groupResponse.getDataRoles(), ContentType.DATAROLE
                );
            } else {
                // Projects are fetched once, keyed by project ID, and each role is then mapped by
                // its parent project ID. A role whose project is not in the map is stored with a
                // null project.
                Map<Integer, IProject> projectIdToProject =
                        m_restApiHelper.getProjectIdToProjectsForContent(authUser.getSiteId(), groupResponse.getDataRoles());
                dataRoleIdToProject = new HashMap<>();
                for (IDataRole dataRole : groupResponse.getDataRoles()) {
                    // The cast requires every listed data role to implement
                    // IContentItemWithProjectId, otherwise ClassCastException is thrown.
                    dataRoleIdToProject.put(dataRole.getId(), projectIdToProject.get((
                            (IContentItemWithProjectId) dataRole).getParentProjectIdLegacy()));
                }
            }
            // Owners and datasources are fetched once for the whole page as maps keyed by ID, and
            // the factory receives them together.
            Map<Integer, IUser> ownerIdToOwner =
                m_restApiHelper.getOwnerIdToOwnerForContent(authUser, groupResponse.getDataRoles());
            // Unlike create, the site here is the caller's own site, not one read from a model.
            ISite site = m_siteService.getSite(authUser);
            Map<Integer, IDatasource> datasourceIdToDatasource =
                    getDatasourceIdToDatasourceForDataRoles(authUser, groupResponse.getDataRoles());

            TsResponse tsResponse = DataRoleViewModelFactory
                .createListDataRolesResponse(groupResponse, dataRoleIdToProject, ownerIdToOwner, site,
                    datasourceIdToDatasource, fieldsList, restApiVersion, m_urlBuilder);
            return tsResponse;
        } catch (IllegalArgumentException e) {
            throw new BadRequestRestException(e.getMessage(), RestApiErrorResponseCode.BAD_REQUEST,
                "errors.bad_request.detail.general");
        }
    }

    @Override
    public TsResponse countValueConcepts(IAuthenticatedUser authUser, RestApiFilterQuery filterQuery) throws Exception {
        try {
            // The same filter builder is used by listValueConcepts, so both read the name, field
            // concept URI and value concept URI keys alike.
            long res = m_dataRoleService.countValueConcepts(authUser, buildValueConceptFilter(filterQuery));
            return DataRoleViewModelFactory.createCountValueConceptsResponse(res);
        } catch (IllegalArgumentException e) {
            throw new BadRequestRestException(e.getMessage(), RestApiErrorResponseCode.BAD_REQUEST,
                "errors.bad_request.detail.general");
        }

    }

    @Override
    public TsResponse listValueConcepts(IAuthenticatedUser authUser, RestApiFilterQuery filterQuery, int pageSize,
        String pageToken, List<String> fields) throws Exception {
        try {

            // The requested field names decide which parts of each value concept the service
            // includes.
            ValueConceptIncludes vcIncludes = new ValueConceptIncludes(fields);

            ListValueConceptsResponseModel res = m_dataRoleService
                .listValueConcepts(authUser,
                    buildValueConceptFilter(filterQuery),
                    new PagingParamsWithToken(pageSize, pageToken),
                    vcIncludes);

            return DataRoleViewModelFactory.createListValueConceptsResponse(res);
        } catch (RemoteResourceExhaustedException e) {
            throw new ForbiddenRestException(
                RestApiErrorResponseCode.DATA_ROLE_VALUES_TOO_LARGE_TO_MATERIALIZE,
                "errors.forbidden.detail.data_role", e);
        } catch (IllegalArgumentException e) {
            throw new BadRequestRestException(e.getMessage(), RestApiErrorResponseCode.BAD_REQUEST,
                "errors.bad_request.detail.general");
        }

    }

    @Override
    public TsResponse matchValues(IAuthenticatedUser authUser, String fieldConceptKey, boolean includeValueMatches,
        boolean includeValueConcepts, boolean includeSignature, String valueMatchResponseSet,
        DistinctValueListType distinctValues)
        throws Exception {
        try {
            // The null check comes first so that the converter never receives a missing value
            // list.
            if (distinctValues == null) {
                throw new BadRequestRestException("No distinct values provided in the request.",
                    RestApiErrorResponseCode.BAD_REQUEST, "errors.bad_request.detail.general");
            }

            MatchValuesRequestParams params = DataRoleViewModelFactory
                .convertToMatchValueRequestModel(distinctValues, fieldConceptKey, includeValueMatches,
                    includeValueConcepts, includeSignature, valueMatchResponseSet);
            MatchValuesResponse response = m_dataRoleService.matchValues(authUser, params);
            return DataRoleViewModelFactory.createMatchValuesResponse(response);
        } catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATA_ROLE_NOT_FOUND,
                "errors.resource_not_found.detail.data_role", e, fieldConceptKey);
        } catch (IllegalArgumentException e) {
            throw new BadRequestRestException(e.getMessage(), RestApiErrorResponseCode.BAD_REQUEST,
                "errors.bad_request.detail.general");
        }
    }

    @Override
    public TsResponse getIndexingStatus(IAuthenticatedUser authUser, String fieldConceptKey) throws Exception {
        try {
            // Only IllegalArgumentException is mapped, and a missing key surfaces as whatever the
            // service throws.
            IndexingStatusResponseModel model = m_dataRoleService
                .getFieldConceptIndexingStatusREST(authUser, fieldConceptKey);
            return DataRoleViewModelFactory.createGetIndexingStatusResponse(model);
        } catch (IllegalArgumentException e) {
            throw new BadRequestRestException(e.getMessage(), RestApiErrorResponseCode.BAD_REQUEST,
                "errors.bad_request.detail.general");
        }
    }

    private Integer getDatasourceID(DataRoleType node, IAuthenticatedUser authUser) {
        // Resolve the datasource LUID from the request into its internal ID
        String datasourceLuid = DataRoleViewModelFactory.getDatasourceLuidFromDataRoleType(node);
        // Without a LUID the datasource ID is null, and that null is passed into the create or
        // update params.
        if (datasourceLuid == null) {
            return null;
        }
        IDatasource datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
        // The lookup result is dereferenced directly, so an unknown LUID must be handled inside
        // the datasource service.
        return datasource.getId();
    }

    /**
     * The reverse of getDatasourceID: turns the saved role's datasource ID into the LUID shown in
     * responses.
     */
    private String getDatasourceLuid(IDataRole node, IAuthenticatedUser authUser) {
        Integer datasourceId = DataRoleViewModelFactory.getDatasourceIdFromDataRole(node);
        // A role with no datasource ID gets a null LUID in the response, with no lookup.
        if (datasourceId == null) {
            return null;
        }
        IDatasource datasource = m_datasourceService.getDatasource(authUser, datasourceId.intValue());
        return datasource.getLuid();
    }

    private FieldConceptFilter buildFieldConceptFilter(RestApiFilterQuery filterQuery) {
        // An absent key gives null. For example, a filter with dataType 3 and no fieldRole passes
        // 3 and null to the enum lookups.
        Integer modelDataType = getIntValueFromFilterQuery("dataType", filterQuery);
        Integer modelFieldRole = getIntValueFromFilterQuery("fieldRole", filterQuery);
        // The list is null when there is no filter query at all, but empty when a query exists
        // without this key.
        List<String> modelFieldConceptUris = addValuesFromFilterQuery("fieldConceptURIs", filterQuery);

        return new FieldConceptFilter(DataType.valueOf(modelDataType), FieldRole.valueOf(modelFieldRole),
            modelFieldConceptUris);
    }

    private ValueConceptFilter buildValueConceptFilter(RestApiFilterQuery filterQuery) {
        String modelName = getStringValueFromFilterQueryString("name", filterQuery);
        List<String> modelFieldConceptUris = addValuesFromFilterQuery("fieldConceptURIs", filterQuery);
        List<String> modelValueConceptUris = addValuesFromFilterQuery("valueConceptURIs", filterQuery);

        return new ValueConceptFilter(modelFieldConceptUris, modelValueConceptUris, modelName);
    }

    /**
     * Reads one key from the filter as a list. Returning null for a missing query, rather than an
     * empty list, lets the filter tell "no filter" apart from "no values for this key".
     */
    private List<String> addValuesFromFilterQuery(String key, RestApiFilterQuery filterQuery) {
        if (filterQuery == null) {
            return null;
        }
        List<String> modeList = new ArrayList<String>();
        if (filterQuery.containsKey(key)) {
            // A multi-valued entry takes precedence. An entry with values [a, b] gives [a, b], and
            // one with only value a gives [a]. The single value is added even if it is null.
            if (filterQuery.get(key).values != null) {
                modeList.addAll(filterQuery.get(key).values);
            } else {
                modeList.add(filterQuery.get(key).value);
            }
        }
        return modeList;
    }

    private String getStringValueFromFilterQueryString(String key, RestApiFilterQuery filterQuery) {
        if (filterQuery != null && filterQuery.containsKey(key)) {
            // Only the single value is read, so an entry that carries only a values list yields
            // its value field, which may be null.
            return filterQuery.get(key).value;
        }
        return null;
    }

    private Integer getIntValueFromFilterQuery(String key, RestApiFilterQuery filterQuery) {
        if (filterQuery != null && filterQuery.containsKey(key)) {
            // Integer.parseInt throws NumberFormatException for text such as "abc" and for a null
            // value. Callers see either as an IllegalArgumentException.
            return Integer.parseInt(filterQuery.get(key).value);
        }
        return null;
    }

    /**
     * Collects the datasource IDs of the given roles and loads all of them in one helper call,
     * keyed by ID.
     */
    private Map<Integer, IDatasource> getDatasourceIdToDatasourceForDataRoles(IAuthenticatedUser authUser,
            List<IDataRole> dataRoles) {
        List<Integer> datasourceIds = new ArrayList<>();
        for (IDataRole dataRole : dataRoles) {
            // Roles without a field concept or without a datasource ID are skipped, so they have
            // no entry in the returned map.
            if (dataRole.getFieldConcept() != null
                    && dataRole.getFieldConcept().getDatasourceId() != null) {
                datasourceIds.add(dataRole.getFieldConcept().getDatasourceId());
            }
        }

        // ImmutableSet.copyOf drops duplicate IDs, so roles sharing a datasource cause one lookup.
        // For example, IDs [5, 5, 7] become {5, 7}.
        return m_restApiHelper.getDatasourceIdToDataSources(authUser.getSiteId(), ImmutableSet.copyOf(datasourceIds));
    }
}
