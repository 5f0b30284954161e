/*
 * Turns content domain objects (datasources, flows, projects, workbooks and views) into REST API
 * view models, shaped by the requested API version and by a list of requested fields. Each public
 * response method wraps one model, or a list of models, in a TsResponse. List methods also add
 * pagination from the page's total count and build one model per item, looking up its project,
 * owner or container in maps keyed by id. Each type builder first settles the field list, fills
 * the root model through PropertiesMapper and then adds nested project, owner and location models
 * and version-gated fields. All methods are static and keep no state, but some add fields to the
 * field list they are given.
 */
package com.elverel.api.rest.content;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.flows.RestApiFlowAdapter;
import com.elverel.api.rest.impl.RestApiContainerAdapter;
import com.elverel.api.rest.impl.RestApiDatasourceAdapter;
import com.elverel.api.rest.impl.RestApiProjectAdapter;
import com.elverel.api.rest.impl.RestApiUserAdapter;
import com.elverel.api.rest.impl.RestApiWorkbookAdapter;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.PropertiesMapper;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiLocationType;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiSupportedFields;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.AccelerationStatusType;
import com.elverel.api.rest.viewmodels.ContentsCountsType;
import com.elverel.api.rest.viewmodels.DataAccelerationInfoType;
import com.elverel.api.rest.viewmodels.DataSourceListType;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.api.rest.viewmodels.FlowListType;
import com.elverel.api.rest.viewmodels.FlowOutputStepListType;
import com.elverel.api.rest.viewmodels.FlowOutputStepType;
import com.elverel.api.rest.viewmodels.FlowType;
import com.elverel.api.rest.viewmodels.LocationType;
import com.elverel.api.rest.viewmodels.ProjectListType;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.api.rest.viewmodels.ViewListType;
import com.elverel.api.rest.viewmodels.ViewType;
import com.elverel.api.rest.viewmodels.WorkbookListType;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Builds REST API ViewModel types from Content domain objects.
 */
public class CoreContentTypes {

  /**
   * Builds the single-datasource response. It always requests Tags, and adds CertificationNote for
   * version 2.7 or later, on top of the Datasource defaults. For example, a 2.6 request gets Tags
   * only, while a 3.0 request gets Tags and CertificationNote.
   */
  public static TsResponse createDatasourceResponse(RestApiVersion restApiVersion, IDatasource datasource,
                                                    IProject project, IUser owner, String webpageUrl, IAppConfig appConfig) {
    Set<String> additionalFields = new HashSet<String>(Arrays.asList("Tags"));
    // certification is only a supported field from 2.7 on
    if (restApiVersion.isEqualToOrAfter(RestApiVersion.V2_7)) {
      additionalFields.add("CertificationNote");
    }
    // Passing null as the field list makes createDatasourceType start from the Datasource defaults
    // for this version before it adds the extra fields.
    DataSourceType datasourceModel = createDatasourceType(restApiVersion, datasource, project, owner, null,
                                                              additionalFields, webpageUrl, appConfig);
    TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
    responseViewModel.setDatasource(datasourceModel);
    return responseViewModel;
  }

  /**
   * Builds a paged flow list. Flow parameters and project are looked up by flow id, and the owner
   * by the flow's owner id. A missing map entry gives null, and createFlowType then leaves that
   * nested element out.
   */
  public static TsResponse createFlowListResponse(RestApiVersion restApiVersion,
                                                  ISite site,
                                                  PageOfItems<IFlow> flows,
                                                  Map<Integer, List<IFlowParameter>> flowIdToFlowParameters,
                                                  Map<Integer, IProject> flowIdToProject,
                                                  Map<Integer, IUser> ownerIdToOwner,
                                                  PagingParams pagingParams,
                                                  RestApiFieldsList fieldsList,
                                                  IUrlBuilder urlBuilder) {
    FlowListType flowListModel = ViewModelObjectFactory.OBJECT_FACTORY.createFlowListType();
    for (IFlow flow : flows.itemsInPage) {
      IProject project = flowIdToProject.get(flow.getId());
      List<IFlowParameter> flowParameters = flowIdToFlowParameters.get(flow.getId());
      IUser owner = ownerIdToOwner.get(flow.getOwnerId());
      // The absolute URL is built for each flow from the site and the flow, so every item carries
      // its own link whatever the field list says.
      String webpageUrl = urlBuilder.createAbsoluteFlowUrl(site, flow);
      FlowType flowModel = createFlowType(restApiVersion, flow, flowParameters, project, owner, fieldsList, webpageUrl);
      flowListModel.getFlow().add(flowModel);
    }

    TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
    // Pagination is fed the page's totalCount, the size of the whole result, and not the number of
    // items in this page. For example, a page of 10 flows out of 35 reports 35.
    ViewModelObjectFactory.addPagination(responseViewModel, pagingParams, flows.totalCount);
    responseViewModel.setFlows(flowListModel);
    return responseViewModel;
  }

  /**
   * Builds a paged datasource list. The per-item work is done in createDatasourceListType, and
   * serverUrls supplies each datasource's webpage URL keyed by datasource id.
   */
  public static TsResponse createDatasourceListResponse(RestApiVersion restApiVersion,
                                                        PageOfItems<IDatasource> datasources,
                                                        Map<Integer, IProject> datasourceIdToProject,
                                                        Map<Integer, IUser> ownerIdToOwner, PagingParams pagingParams,
                                                        RestApiFieldsList fieldsList,
                                                        Map<Integer, String> serverUrls, IAppConfig appConfig) {
    DataSourceListType datasourceListModel =
            createDatasourceListType(restApiVersion, datasources.itemsInPage,
                                     datasourceIdToProject, ownerIdToOwner, fieldsList, serverUrls, appConfig);
    TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
    ViewModelObjectFactory.addPagination(responseViewModel, pagingParams, datasources.totalCount);
    responseViewModel.setDatasources(datasourceListModel);
    return responseViewModel;
  }

  /**
   * Builds one DataSourceType per datasource, in the collection's iteration order. Projects are
   * looked up by datasource id, owners by owner id and URLs by datasource id.
   */
  private static DataSourceListType createDatasourceListType(RestApiVersion restApiVersion,
                                                             Collection<IDatasource> datasources,
                                                             Map<Integer, IProject> datasourceIdToProject,
                                                             Map<Integer, IUser> ownerIdToOwner,
                                                             RestApiFieldsList fieldsList,
                                                             Map<Integer, String> idsToServerUrlsMap, IAppConfig appConfig) {
    DataSourceListType datasourceListModel =
        ViewModelObjectFactory.OBJECT_FACTORY.createDataSourceListType();

    for (IDatasource datasource : datasources) {
      IProject project = datasourceIdToProject.get(datasource.getId());
      IUser owner = ownerIdToOwner.get(datasource.getOwnerId());
      // A null URL map is allowed and gives every item a null webpage URL. A map without an entry
      // for a datasource does the same for that item alone.
      String webpageUrl = idsToServerUrlsMap == null ? null : idsToServerUrlsMap.get(datasource.getId());

      // A new Tags set is made for each datasource so that no item shares its extra-field set with
      // another. The caller's fieldsList, however, is passed on unchanged to every call.
      DataSourceType datasourceModel =
              createDatasourceType(restApiVersion, datasource, project,
                                   owner, fieldsList, new HashSet<String>(Arrays.asList("Tags")),
                                   webpageUrl, appConfig);
      datasourceListModel.getDatasource().add(datasourceModel);
    }

    return datasourceListModel;
  }

  /**
   * Creates a Rest API ProjectListType object for the given list of projects
   *
   * @param projects the projects in the page of results
   * @param ownerIdToOwner ownerIdToOwner
   * @param contentsCountMap Map<Integer, IProject.ContentsCounts>
   * @param writeableProjects Set<Integer>
   * @return ProjectListType
   */
  @SuppressWarnings("Duplicates")
  public static ProjectListType createProjectListType(RestApiVersion restApiVersion, Collection<IProject> projects,
                                                      Map<Integer, IUser> ownerIdToOwner,
                                                      Map<Integer, IProject.ContentsCounts> contentsCountMap,
                                                      Set<Integer> writeableProjects, RestApiFieldsList fieldsList) {
    // Each project's owner, contents counts and writeable flag are looked up by id and handed to
    // createProjectType. The resulting models keep the order of the given collection.
    ProjectListType projectList = ViewModelObjectFactory.OBJECT_FACTORY.createProjectListType();
    for (IProject project : projects) {
      IUser owner = ownerIdToOwner.get(project.getOwnerId());
      // A null counts map is allowed and means no project gets a ContentsCounts element, since
      // createProjectType only nests counts when they are non-null.
      IProject.ContentsCounts contentsCount = contentsCountMap != null ? contentsCountMap.get(project.getId()) : null;
      // Writeable has three states. If the set is null, the flag is null, meaning unknown.
      // Otherwise it is true or false depending on membership, so project id 7 missing from a
      // given set yields false.
      Boolean writeable = writeableProjects == null ? null : writeableProjects.contains(project.getId());
      ProjectType projectType = createProjectType(restApiVersion, project, owner, contentsCount, writeable, fieldsList);
      projectList.getProject().add(projectType);
    }
    return projectList;
  }

  /**
   * Creates a WorkbookType for the Rest Api.
   * @param restApiVersion the api version used for the request
   * @param owner The owner of the workbook object. 
   * @param workbook The IWorkbook object being transformed to the public word. 
   * @param views The set of IView objects associated with the workbook, if the caller specifies to retrieve views. 
   * @param fieldsList The fields on the workbook object that should be populated.
   * @param webpageUrl The webpage Url at which the workbook object can be viewed in server UI
   * @param thumbnailsUser The user whose ID is used to fetch thumbnails of the workbook.
   * @return A {@link TsResponse} object representing a workbook.
   */
  public static TsResponse createWorkbookResponse(RestApiVersion restApiVersion, IUser owner, IWorkbook workbook,
                                                  IContainer container, Set<IView> views,
                                                  RestApiFieldsList fieldsList, String webpageUrl, IUser thumbnailsUser, final IAppConfig appConfig,
                                                  ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date> dataAccelerationStatus,
                                                  String defaultViewLuid, boolean isPersonalSpaceFFEnabled) {
    // The workbook model is built first, and the thumbnails user id is then set on it. The
    // response wrapper is created only after the model is complete.
    WorkbookType workbookType = createWorkbookType(restApiVersion, workbook, owner,
                                                   container, views, fieldsList, webpageUrl, appConfig, dataAccelerationStatus, defaultViewLuid, isPersonalSpaceFFEnabled);
    // The thumbnails user id is emitted only for version 3.2 or later and only when a thumbnails
    // user was given. A 3.1 request never carries it, even if a user is passed.
    if (thumbnailsUser != null &&
            restApiVersion.isEqualToOrAfter(RestApiVersion.V3_2)) {
      workbookType.setThumbnailsUserId(thumbnailsUser.getLuid());
    }
    TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
    responseViewModel.setWorkbook(workbookType);
    return responseViewModel;
  }

  /**
   * This overload passes null flow output steps, so its response has no output-step list. It
   * chains to the next overload, which also passes null flow parameters.
   */
  public static TsResponse createFlowResponse(RestApiVersion restApiVersion, IFlow flow, IProject project, IUser user,
                                              String webpageUrl) {
    return createFlowResponse(restApiVersion, flow, project, user, webpageUrl, null);
  }

  public static TsResponse createFlowResponse(RestApiVersion restApiVersion, IFlow flow, IProject project, IUser user,
                                              String webpageUrl, List<IFlowOutputStep> flowOutputSteps) {
    // Null flow parameters reach RestApiFlowAdapter.adaptFlow unchanged. This overload exists for
    // callers that have output steps but no parameters.
    return createFlowResponse(restApiVersion, flow, null, project, user, webpageUrl, flowOutputSteps);
  }

  public static TsResponse createFlowResponse(RestApiVersion restApiVersion, IFlow flow,
                                              List<IFlowParameter> flowParameters, IProject project, IUser user,
                                              String webpageUrl, List<IFlowOutputStep> flowOutputSteps) {
    // A null field list makes createFlowType fall back to the Flow defaults for this version, so
    // single-flow responses always use the default flow fields.
    FlowType flowType = createFlowType(restApiVersion, flow, flowParameters, project, user, null, webpageUrl);
    TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
    responseViewModel.setFlow(flowType);
    // A null list means no FlowOutputSteps element at all. An empty list still sets an element
    // that holds no steps.
    if (flowOutputSteps != null) {
      FlowOutputStepListType flowOutputStepListType = createFlowOutputStepListType(flowOutputSteps);
      responseViewModel.setFlowOutputSteps(flowOutputStepListType);
    }
    return responseViewModel;
  }

  public static FlowType createFlowType(RestApiVersion restApiVersion, IFlow flow, IProject project, IUser owner,
                                        RestApiFieldsList fieldsList, String webpageUrl) {
    return createFlowType(restApiVersion, flow, null, project, owner, fieldsList, webpageUrl);
  }

  public static FlowType createFlowType(RestApiVersion restApiVersion, IFlow flow, List<IFlowParameter> flowParameters,
                                        IProject project, IUser owner, RestApiFieldsList fieldsList,
                                        String webpageUrl) {
    // The field list is settled before any mapping. If it is null or lacks Flow, it is replaced by
    // the Flow defaults, and the same list is then used for the nested project and owner models.
    fieldsList = populateFieldList(restApiVersion, fieldsList, RestApiResourceType.Flow);

    FlowType flowModel = ViewModelObjectFactory.OBJECT_FACTORY.createFlowType();
    PropertiesMapper.populatePublicObjectFromDomainObject(flowModel, RestApiFlowAdapter.adaptFlow(flow, flowParameters),
                                                          fieldsList, RestApiResourceType.Flow);
    // Unlike datasources and workbooks, a flow nests its project and owner whenever they are
    // non-null, without checking whether the field list covers Project or User. The field list
    // only shapes which fields those nested models receive.
    if (project != null) {
      ProjectType projectModel = ViewModelObjectFactory.OBJECT_FACTORY.createProjectType();
      PropertiesMapper.populatePublicObjectFromDomainObject(projectModel, RestApiProjectAdapter.adaptProject(project),
                                                            fieldsList, RestApiResourceType.Project);
      flowModel.setProject(projectModel);
    }

    // The owner is adapted with the API version, so user fields can differ by version. After the
    // owner, the webpage URL is set with no version check, which means a null URL leaves the field
    // null.
    if (owner != null) {
      UserType userModel = ViewModelObjectFactory.OBJECT_FACTORY.createUserType();
      PropertiesMapper.populatePublicObjectFromDomainObject(userModel, RestApiUserAdapter.adaptUser(restApiVersion, owner),
                                                            fieldsList, RestApiResourceType.User);
      flowModel.setOwner(userModel);
    }
    // populate web page url
    flowModel.setWebpageUrl(webpageUrl);
    return flowModel;
  }

  /**
   * Copies only the luid (as id) and the name of each output step, in list order. An empty input
   * list gives an empty FlowOutputStepListType.
   */
  private static FlowOutputStepListType createFlowOutputStepListType(List<IFlowOutputStep> flowOutputSteps) {
    FlowOutputStepListType flowOutputStepListType = ViewModelObjectFactory.OBJECT_FACTORY.createFlowOutputStepListType();
    for (IFlowOutputStep flowOutputStep : flowOutputSteps) {
      FlowOutputStepType flowOutputStepType = ViewModelObjectFactory.OBJECT_FACTORY.createFlowOutputStepType();
      flowOutputStepType.setId(flowOutputStep.getLuid());
      flowOutputStepType.setName(flowOutputStep.getName());
      flowOutputStepListType.getFlowOutputStep().add(flowOutputStepType);
    }
    return flowOutputStepListType;
  }

  /**
   * Creates a workbook.
   * Note that if the given fieldsList is null or does not include the workbook resource,
   * then the default fields for the given restApiVersion will be populated.
   *
   * @param restApiVersion The version of the API being called, used to get default values
   * @param workbook the workbook to be populated
   * @param owner the workbook's owner
   * @param container the container which the workbook is part of
   * @param views the views of the workbook
   * @param fieldsList the fields to use when populating
   * @param webpageUrl the URL to access the workbook from the server's UI
   * @param dataAccelerationStatus the workbook's data acceleration status and last update date
   * @return  {@link WorkbookType} object representing a workbook
   */
  public static WorkbookType createWorkbookType(RestApiVersion restApiVersion, IWorkbook workbook, IUser owner,
                                                IContainer container, Set<IView> views, RestApiFieldsList fieldsList,
                                                String webpageUrl, final IAppConfig appConfig,
                                                ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date> dataAccelerationStatus,
                                                String defaultViewLuid, boolean isPersonalSpaceFFEnabled) {
    // This is the same defaulting that populateFieldList does for Workbook, done inline. A list
    // that names only View fields, for example, is replaced by the Workbook defaults.
    if (fieldsList == null ||
      !fieldsList.containsResource(RestApiResourceType.Workbook)) {
     fieldsList = new RestApiFieldsList(RestApiSupportedFields.getDefaultFields(restApiVersion, RestApiResourceType.Workbook));
    }

    WorkbookType workbookType = ViewModelObjectFactory.OBJECT_FACTORY.createWorkbookType();

    // The webpage URL appears only from version 3.1 on. Older versions get no URL even when one is
    // passed.
    if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_1)) {
      workbookType.setWebpageUrl(webpageUrl);
    }

    ViewListType viewListType = null;
    // Views are nested only when the caller passed a view set and the field list covers View. List
    // responses pass null here, so they never carry nested views. Each view is mapped straight
    // from the domain object, without an adapter.
    if (views != null && fieldsList.containsResource(RestApiResourceType.View)) {
      viewListType = ViewModelObjectFactory.OBJECT_FACTORY.createViewListType();
      for (IView view : views) {
        ViewType viewType = ViewModelObjectFactory.OBJECT_FACTORY.createViewType();
        PropertiesMapper.populatePublicObjectFromDomainObject(viewType, view, fieldsList, RestApiResourceType.View);
        viewListType.getView().add(viewType);
      }
      workbookType.setViews(viewListType);
    }
    // The root workbook fields come from the adapted workbook. The default view luid is handed to
    // the adapter, and it may be null.
    PropertiesMapper.populatePublicObjectFromDomainObject(workbookType,
                                                          RestApiWorkbookAdapter.adaptWorkbook(workbook, defaultViewLuid),
                                                          fieldsList,
                                                          RestApiResourceType.Workbook);
    // The owner is nested only when the field list covers User and an owner exists. A missing
    // owner is not an error; the element is simply left out.
    if (fieldsList.containsResource(RestApiResourceType.User) && owner != null) {
      UserType userType = ViewModelObjectFactory.OBJECT_FACTORY.createUserType();
      PropertiesMapper.populatePublicObjectFromDomainObject(userType, RestApiUserAdapter.adaptUser(restApiVersion, owner),
                                                            fieldsList,
                                                            RestApiResourceType.User);
      workbookType.setOwner(userType);
    }
    // A project element is produced only for containers of type PROJECT. Any other container type
    // gets no project element and can appear only through the location element below.
    if (fieldsList.containsResource(RestApiResourceType.Project) && container != null &&
        container.getContainerType() == ContainerType.PROJECT) {
      ProjectType projectType = ViewModelObjectFactory.OBJECT_FACTORY.createProjectType();
      PropertiesMapper.populatePublicObjectFromDomainObject(projectType, RestApiContainerAdapter.adaptContainer(container),
                                                            fieldsList,
                                                            RestApiResourceType.Project);
      workbookType.setProject(projectType);
    }
    // The location is set only from version 3.13 on, only when the feature flag is on and only
    // when a container is known. It carries the container's luid, its type name mapped from the
    // container type, and its name.
    if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_13)) {
      if (isPersonalSpaceFFEnabled && container != null) {
        LocationType locationType = ViewModelObjectFactory.OBJECT_FACTORY.createLocationType();
        locationType.setId(container.getLuid().toString());
        locationType.setType(RestApiLocationType.fromContainerType(container.getContainerType()).getName());
        locationType.setName(container.getName());
        workbookType.setLocation(locationType);
      }
    }
    
    // Boolean.valueOf(...).toString() always yields the text "true" or "false", and this is
    // written only for version 3.3 or later.
    if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_3)) {
      workbookType.setEncryptExtracts(Boolean.valueOf(workbook.getEncryptExtracts()).toString());
    }

    // The data acceleration config is always set for version 3.3 or later. A null status still
    // produces a config, with acceleration disabled.
    if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_3)) {
      DataAccelerationInfoType accelerationConfig = buildDataAccelerationInfo(dataAccelerationStatus);
      workbookType.setDataAccelerationConfig(accelerationConfig);
    }

    return workbookType;
  }

  /**
   * Builds the acceleration block from a (state, last-update time) pair. The status is set only
   * when acceleration is enabled, and the timestamp only for finished outcomes.
   */
  private static DataAccelerationInfoType buildDataAccelerationInfo(ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date> dataAccelerationStatus) {
    DataAccelerationInfoType result = ViewModelObjectFactory.OBJECT_FACTORY.createDataAccelerationInfoType();
    // A null pair and the Disabled state are treated alike: enabled is false and no status or
    // timestamp is set. Because of the short-circuit, getLeft is only read when the pair is
    // non-null.
    if (dataAccelerationStatus == null
            || dataAccelerationStatus.getLeft().equals(IMaterializedViewService.MaterializedViewStateForResource.Disabled)) {
      result.setAccelerationEnabled(false);
      return result;

    } else {
      result.setAccelerationEnabled(true);

      AccelerationStatusType status = mapToAccelerationStatus(dataAccelerationStatus.getLeft());
      result.setAccelerationStatus(status);

      // The last update time is reported only for ACCELERATED or FAILED, where a finished run has
      // a time. WAITING, IN_PROGRESS, NOT_USEFUL and UNKNOWN leave it unset. A null date under
      // these two statuses leaves the field null.
      if (status == AccelerationStatusType.ACCELERATED || status == AccelerationStatusType.FAILED) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // this method is static. The X pattern prints the zone offset in ISO 8601 form, such as Z,
        // in the JVM's default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");

        Date lastUpdatedAt = dataAccelerationStatus.getRight();
        String lastUpdatedAtString = lastUpdatedAt == null ? null
                : dateFormat.format(lastUpdatedAt);
        result.setLastUpdatedAt(lastUpdatedAtString);
      }
      return result;
    }
  }

  /**
   * Maps the materialized-view state to the public status. Two states each fold into ACCELERATED
   * and into FAILED, so for example both JobFailed and JobAbortedDueToIncorrectParameters become
   * FAILED.
   */
  private static AccelerationStatusType mapToAccelerationStatus(IMaterializedViewService.MaterializedViewStateForResource materializedViewStateForResource) {
    switch (materializedViewStateForResource) {
      case Enabled:
        return AccelerationStatusType.WAITING;

      case JobSubmitted:
        return AccelerationStatusType.IN_PROGRESS;

      case Materialized:
      case AllMaterializedToExternalCache:
        return AccelerationStatusType.ACCELERATED;

      case MaterializationNotUseful:
        return AccelerationStatusType.NOT_USEFUL;

      case JobFailed:
      case JobAbortedDueToIncorrectParameters:
        return AccelerationStatusType.FAILED;

      // Any state not listed above becomes UNKNOWN rather than raising an error. Disabled would
      // also land here, but buildDataAccelerationInfo filters it out before calling.
      default:
        return AccelerationStatusType.UNKNOWN;
    }
  }

  /**
   * Builds a paged workbook list. Pagination uses the full totalCount, and each workbook model is
   * built by createWorkbookListType with its container, default view and acceleration status
   * looked up by workbook id.
   */
  public static TsResponse createWorkbooksResponse(RestApiVersion restApiVersion,
                                                   ISite site, PageOfItems<IWorkbook> workbooks, PagingParams pagingParams,
                                                   Map<Integer, IProject> workbookIdToProject,
                                                   Map<Integer, IUser> ownerIdToOwner,
                                                   Map<Integer, IView> workbookIdToDefaultView,
                                                   RestApiFieldsList fieldsList,
                                                   IUrlBuilder urlBuilder, final IAppConfig appConfig,
                                                   Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>> dataAccelerationStatuses,
                                                   Map<Integer, IContainer> workbookIdToContainer,
                                                   boolean isPersonalSpaceFFEnabled) {
    TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
    ViewModelObjectFactory.addPagination(responseViewModel, pagingParams, workbooks.totalCount);
    WorkbookListType workbookListModel = createWorkbookListType(restApiVersion, site, workbooks.itemsInPage,
                                                                workbookIdToProject, ownerIdToOwner, workbookIdToDefaultView, fieldsList, urlBuilder, appConfig, dataAccelerationStatuses, workbookIdToContainer, isPersonalSpaceFFEnabled);
    responseViewModel.setWorkbooks(workbookListModel);
    return responseViewModel;
  }

  private static WorkbookListType createWorkbookListType(RestApiVersion restApiVersion, ISite site,
                                                         Collection<IWorkbook> workbooks,
                                                         Map<Integer, IProject> workbookIdToProject,
                                                         Map<Integer, IUser> ownerIdToOwner,
                                                         Map<Integer, IView> workbookIdToDefaultView,
                                                         RestApiFieldsList fieldsList,
                                                         IUrlBuilder urlBuilder, final IAppConfig appConfig,
                                                         Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>> dataAccelerationStatuses,
                                                         Map<Integer, IContainer> workbookIdToContainer,
                                                         boolean isPersonalSpaceFFEnabled) {
    // Builds one WorkbookType per workbook. Owners are looked up by owner id, and everything else
    // by workbook id.
    WorkbookListType workbookListModel = ViewModelObjectFactory.OBJECT_FACTORY.createWorkbookListType();
    // A null default-view map is replaced by an empty one, so the lookup below simply yields null
    // and the default view luid stays null.
    if (workbookIdToDefaultView == null) {
      workbookIdToDefaultView = Collections.emptyMap();
    }
    for (IWorkbook workbook : workbooks) {
      IUser owner = ownerIdToOwner.get(workbook.getOwnerId());
      // When a container map is given, it is the only source, and a missing entry leaves the
      // container null without falling back to the project map. Only when that map is null is the
      // project's container object used. For example, a workbook with a project but no container
      // entry gets no project element.
      IContainer container = null;
      if (workbookIdToContainer != null) {
        container = workbookIdToContainer.get(workbook.getId());
      } else if (workbookIdToProject.get(workbook.getId()) != null) {
        container = workbookIdToProject.get(workbook.getId())
                                       .getProjectContainerObject();
      }
      String webpageUrl = urlBuilder.createAbsoluteWorkbookUrl(site, workbook);
      // The acceleration status is looked up by workbook id. A missing entry gives null, which
      // createWorkbookType reports as acceleration disabled.
      ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date> dataAcclerationStatus = dataAccelerationStatuses.get(workbook.getId());
      IView defaultView = workbookIdToDefaultView.get(workbook.getId());
      String defaultViewLuid = defaultView == null ? null : defaultView.getLuid();
      // Views are passed as null, so workbooks in a list never nest their views, whatever the
      // field list contains.
      WorkbookType workbookType =
          createWorkbookType(restApiVersion, workbook, owner, container,
                             null,
                             fieldsList, webpageUrl, appConfig, dataAcclerationStatus,
                             defaultViewLuid,
                             isPersonalSpaceFFEnabled);
      workbookListModel.getWorkbook().add(workbookType);
    }
    return workbookListModel;
  }

  /**
   * Builds a paged view list, with pagination from the full totalCount and each view built by
   * createViewType using the same lookup maps.
   */
  public static TsResponse createViewsResponse(
      RestApiVersion restApiVersion, PageOfItems<IView> views, Map<Integer, IWorkbook> workbookIdToWorkbook,
      Map<Integer, IUser> ownerIdToOwner, Map<Integer, IProject> workbookIdToProject,
      Map<Integer, IContainer> workbookIdToContainer, PagingParams pagingParams, Map<Integer, Long> totalHitCountsMap,
      RestApiFieldsList fieldsList) {
    TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
    ViewModelObjectFactory.addPagination(responseViewModel, pagingParams, views.totalCount);
    ViewListType viewListType = createViewListType(restApiVersion, views.itemsInPage, workbookIdToWorkbook, ownerIdToOwner,
                                                   workbookIdToProject, workbookIdToContainer, totalHitCountsMap,
                                                   fieldsList);
    responseViewModel.setViews(viewListType);
    return responseViewModel;
  }

 /**
   * Creates a ProjectType object for the Rest API
   * @param restApiVersion the api version on which the projectType is being populated
   * @param project the project to convert
   * @param owner the owner of the project, may be null
   * @param contentsCounts optional content counts of the project
   * @param fieldsList RestApiFieldsList
   * @return the fully populated restApi ProjectType object, mapped to the public facing fields (and excluding
   * any fields that were not requested)
   */
  public static ProjectType createProjectType(RestApiVersion restApiVersion, IProject project, IUser owner,
                                              IProject.ContentsCounts contentsCounts, Boolean writeable,
                                              RestApiFieldsList fieldsList) {
    // The field list is defaulted for Project, so a null list, or one without Project, gets the
    // Project defaults for this version.
    fieldsList = populateFieldList(restApiVersion, fieldsList, RestApiResourceType.Project);

    ProjectType projectType = ViewModelObjectFactory.OBJECT_FACTORY.createProjectType();

    RestApiProjectAdapter projectAdapter;
    // Counts are used only when they were supplied and the field list covers ContentsCounts. The
    // same adapter then serves both the nested counts model and the root project fields below.
    if (contentsCounts != null && fieldsList.containsResource(RestApiResourceType.ContentsCounts)) {
      projectAdapter = RestApiProjectAdapter.adaptProject(project,
                                                          contentsCounts.childProjectCount,
                                                          contentsCounts.workbookCount,
                                                          contentsCounts.viewCount,
                                                          contentsCounts.datasourceCount,
                                                          writeable);

      // populate the nested content counts object
      ContentsCountsType contentsCountsType = ViewModelObjectFactory.OBJECT_FACTORY.createContentsCountsType();
      PropertiesMapper.populatePublicObjectFromDomainObject(contentsCountsType, projectAdapter.getContentsCount(),
                                                            fieldsList,
                                                            RestApiResourceType.ContentsCounts);
      projectType.setContentsCounts(contentsCountsType);
    }  else {
      // Without counts, the adapter receives only the project and the writeable flag, so no
      // ContentsCounts element is set.
      projectAdapter = RestApiProjectAdapter.adaptProject(project, writeable);
    }

    // populate the root projectType object
    PropertiesMapper.populatePublicObjectFromDomainObject(projectType, projectAdapter, fieldsList,
                                                            RestApiResourceType.Project);

    // Force to set "" when description is in fieldsList since we want to expose this element all time
    if (fieldsList.getFieldsForResource(RestApiResourceType.Project).contains("Description")) {
      // StringUtils.defaultString turns a null description into an empty string and leaves any
      // other value unchanged, so the element is present whenever Description was requested.
      projectType.setDescription(StringUtils.defaultString(projectType.getDescription()));
    }

    // The owner is nested only when one exists and the field list covers User.
    if (owner != null && fieldsList.containsResource(RestApiResourceType.User)) {
      UserType userModel = ViewModelObjectFactory.OBJECT_FACTORY.createUserType();
      PropertiesMapper.populatePublicObjectFromDomainObject(userModel, RestApiUserAdapter.adaptUser(restApiVersion, owner),
                                                            fieldsList, RestApiResourceType.User);
      projectType.setOwner(userModel);
    }

    return projectType;
  }

  public static DataSourceType createDatasourceType(RestApiVersion restApiVersion, IDatasource datasource,
                                                    IProject project, IUser owner, RestApiFieldsList fieldsList,
                                                    Set<String> additionalFields, String webpageUrl, IAppConfig appConfig) {
    // The field list is defaulted for Datasource. If the caller's list already covered Datasource,
    // that same object is kept, so the extra fields below are added to the caller's own list.
    fieldsList = populateFieldList(restApiVersion, fieldsList, RestApiResourceType.Datasource);
    // The extra fields, such as Tags, are added to the Datasource resource before mapping, so they
    // are filled even if the defaults or the request left them out.
    if (additionalFields != null) {
      fieldsList.addFieldsForResource(RestApiResourceType.Datasource, additionalFields);
    }
    DataSourceType datasourceModel = ViewModelObjectFactory.OBJECT_FACTORY.createDataSourceType();
    PropertiesMapper.populatePublicObjectFromDomainObject(datasourceModel, RestApiDatasourceAdapter.adaptDatasource(datasource), fieldsList,
                                                          RestApiResourceType.Datasource);

    // The project and owner are each nested only when the object exists and the field list covers
    // its resource.
    if (fieldsList.containsResource(RestApiResourceType.Project) && project != null) {
      ProjectType projectModel = ViewModelObjectFactory.OBJECT_FACTORY.createProjectType();
      PropertiesMapper.populatePublicObjectFromDomainObject(projectModel, RestApiProjectAdapter.adaptProject(project), fieldsList,
                                                            RestApiResourceType.Project);
      datasourceModel.setProject(projectModel);
    }

    if (fieldsList.containsResource(RestApiResourceType.User) && owner != null) {
      UserType userModel = ViewModelObjectFactory.OBJECT_FACTORY.createUserType();
      PropertiesMapper.populatePublicObjectFromDomainObject(userModel, RestApiUserAdapter.adaptUser(restApiVersion, owner), fieldsList,
                                                            RestApiResourceType.User);
      datasourceModel.setOwner(userModel);
    }

    // The version gates stack up. A 3.1 request gets the webpage URL, a 3.3 request also gets
    // encryptExtracts as "true" or "false", and from 3.4 on useRemoteQueryAgent is set as well.
    if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_1)) {
      datasourceModel.setWebpageUrl(webpageUrl);
    }

    if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_3)) {
      datasourceModel.setEncryptExtracts(Boolean.valueOf(datasource.getEncryptExtracts()).toString());
    }

    if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_4)) {
      datasourceModel.setUseRemoteQueryAgent(datasource.isUsingRemoteQueryAgent());
    }


    // The parent type is written as its string identifier for any version, but only when the
    // datasource has one.
    if (datasource.getParentType() != null) {
        datasourceModel.setParentType(datasource.getParentType().getStrIdentifier());      
    }

    return datasourceModel;
  }

  /**
   * Builds one ViewType per view, in the collection's iteration order, and passes every lookup map
   * unchanged to createViewType.
   */
  public static ViewListType createViewListType(RestApiVersion restApiVersion,
                                                Collection<IView> views,
                                                Map<Integer, IWorkbook> workbookIdToWorkbook,
                                                Map<Integer, IUser> ownerIdToOwner,
                                                Map<Integer, IProject> workbookIdToProject,
                                                Map<Integer, IContainer> workbookIdToContainer,
                                                Map<Integer, Long> totalHitCountsMap,
                                                RestApiFieldsList fieldsList) {
    ViewListType viewListType = ViewModelObjectFactory.OBJECT_FACTORY.createViewListType();
    for (IView view : views) {
      ViewType viewType = createViewType(
          restApiVersion, view, totalHitCountsMap, workbookIdToWorkbook, ownerIdToOwner,
          workbookIdToProject, workbookIdToContainer, fieldsList);
      viewListType.getView().add(viewType);
    }
    return viewListType;
  }

  public static ViewType createViewType(RestApiVersion restApiVersion,
                                        IView view,
                                        Map<Integer, Long> totalHitCountsMap,
                                        Map<Integer, IWorkbook> workbookIdToWorkbook,
                                        Map<Integer, IUser> ownerIdToOwner,
                                        Map<Integer, IProject> workbookIdToProject,
                                        Map<Integer, IContainer> workbookIdToContainer,
                                        RestApiFieldsList fieldsList) {
    // The field list is defaulted for View before it is used. Each nested element below then
    // depends on both its lookup map and the matching resource in that list.
    ViewType viewType = ViewModelObjectFactory.OBJECT_FACTORY.createViewType();
    fieldsList = populateFieldList(restApiVersion, fieldsList, RestApiResourceType.View);

    Long totalHitCount = null;
    // Passing a hit-count map opts the view into Usage by adding that field to the list. A view id
    // missing from the map gives a null count.
    if (totalHitCountsMap != null) {
      fieldsList.addFieldForResource(RestApiResourceType.View, "Usage");
      totalHitCount = totalHitCountsMap.get(view.getId());
    }
    PropertiesMapper.populatePublicObjectFromDomainObject(viewType, view, totalHitCount, fieldsList, RestApiResourceType.View);
    // The workbook is nested only when the workbook map is non-null and non-empty and the field
    // list covers Workbook. The adapter gets no default view luid here.
    if (workbookIdToWorkbook != null && !workbookIdToWorkbook.isEmpty() &&
        fieldsList.containsResource(RestApiResourceType.Workbook)) {
      WorkbookType workbookModel = ViewModelObjectFactory.OBJECT_FACTORY.createWorkbookType();
      IWorkbook workbook = workbookIdToWorkbook.get(view.getWorkbookId());
      PropertiesMapper.populatePublicObjectFromDomainObject(workbookModel,
                                                            RestApiWorkbookAdapter.adaptWorkbook(workbook, null),
                                                            fieldsList,
                                                            RestApiResourceType.Workbook);

      viewType.setWorkbook(workbookModel);
    }
    // The owner element is built whenever the owner map is non-null and non-empty and the field
    // list covers User. The owner is looked up by the view's owner id.
    if (ownerIdToOwner != null && !ownerIdToOwner.isEmpty() && fieldsList.containsResource(RestApiResourceType.User)) {
      UserType ownerModel = ViewModelObjectFactory.OBJECT_FACTORY.createUserType();
      IUser owner = ownerIdToOwner.get(view.getOwnerId());
      PropertiesMapper.populatePublicObjectFromDomainObject(ownerModel, RestApiUserAdapter.adaptUser(restApiVersion, owner),
                                                            fieldsList,
                                                            RestApiResourceType.User);
      viewType.setOwner(ownerModel);
    }
    // A project map, when given, takes precedence, and the container map is consulted only if the
    // project map is null. Either way the project is found through the view's workbook id, and a
    // container counts only when its type is PROJECT.
    if (fieldsList.containsResource(RestApiResourceType.Project)) {
      if (workbookIdToProject != null) {
        ProjectType projectModel = ViewModelObjectFactory.OBJECT_FACTORY.createProjectType();
        IProject project = workbookIdToProject.get(view.getWorkbookId());
        if (project != null) {
          PropertiesMapper.populatePublicObjectFromDomainObject(projectModel,
                                                                RestApiProjectAdapter.adaptProject(project),
                                                                fieldsList,
                                                                RestApiResourceType.Project);
          viewType.setProject(projectModel);
        }
      } else if (workbookIdToContainer != null) {
        ProjectType projectModel = ViewModelObjectFactory.OBJECT_FACTORY.createProjectType();
        IContainer container = workbookIdToContainer.get(view.getWorkbookId());
        if (container != null && container.getContainerType() == ContainerType.PROJECT) {
          PropertiesMapper.populatePublicObjectFromDomainObject(projectModel,
                                                                RestApiContainerAdapter.adaptContainer(container),
                                                                fieldsList,
                                                                RestApiResourceType.Project);
          viewType.setProject(projectModel);
        }
      }
    }
    // The location is independent of the project element. It needs only the container map and the
    // Location resource, so a container of any type, not just PROJECT, can appear here.
    if (workbookIdToContainer != null && fieldsList.containsResource(RestApiResourceType.Location)) {
      LocationType locationModel = ViewModelObjectFactory.OBJECT_FACTORY.createLocationType();
      final IContainer location = workbookIdToContainer.get(view.getWorkbookId());
      if (location != null) {
        locationModel.setId(location.getLuid().toString());
        locationModel.setType(RestApiLocationType.fromContainerType(location.getContainerType()).getName());
        viewType.setLocation(locationModel);
      }
    }
    return viewType;
  }

  /**
   * Create a reference to a datasource that only has its id populated.
   *
   * @return DataSourceType with only the id populated
   */
  public static DataSourceType createDatasourceReference(IDatasource datasource) {
    // A null datasource gives null, not an empty model. Otherwise only the id is set, taken from
    // the luid.
    DataSourceType datasourceModel = ViewModelObjectFactory.OBJECT_FACTORY.createDataSourceType();

    if (datasource == null) {
      return null;
    }

    datasourceModel.setId(datasource.getLuid());

    return datasourceModel;
  }

  /**
   * Create a reference to a workbook that only has its id populated.
   *
   * @return WorkbookType
   */
  public static WorkbookType createWorkbookReference(IWorkbook workbook) {
    // A null workbook gives null. Otherwise only the id is set, taken from the workbook's luid.
    WorkbookType workbookModel = ViewModelObjectFactory.OBJECT_FACTORY.createWorkbookType();

    if (workbook == null) {
      return null;
    }

    workbookModel.setId(workbook.getLuid());

    return workbookModel;
  }

  public static TsResponse createViewResponse(RestApiVersion restApiVersion, IView view,
                                              RestApiFieldsList fieldsList,
                                              Map<Integer, Long> totalHitCountsMap,
                                              Map<Integer, IWorkbook> workbooksMap,
                                              Map<Integer, IUser> ownersMap,
                                              Map<Integer, IProject> workbookIdToProjectMap,
                                              Map<Integer, IContainer> workbookIdToContainerMap) {

    // A null field list gets the View defaults. A non-null list without View is defaulted later,
    // inside createViewType.
    if (fieldsList == null) {
      fieldsList = new RestApiFieldsList(RestApiSupportedFields.getDefaultFields(restApiVersion, RestApiResourceType.View));
    }

    // Null workbook and owner maps become empty maps. Because createViewType skips empty maps, the
    // response then has no nested workbook or owner.
    if (workbooksMap == null) {
      workbooksMap = Collections.emptyMap();
    }

    if (ownersMap == null) {
      ownersMap = Collections.emptyMap();
    }

    TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
    ViewType viewType = createViewType(restApiVersion, view, totalHitCountsMap, workbooksMap, ownersMap,
                                       workbookIdToProjectMap, workbookIdToContainerMap, fieldsList);
    responseViewModel.setView(viewType);

    return responseViewModel;
  }

  /**
   * This returns the location (project or personal space) for projects, workbooks or datasources.
   *
   * @return The location type for the response.
   */
  public static TsResponse createLocationForContentResponse(String containerType, String containerLuid, String containerName) {
    // The three given strings are copied as they are into the content location and wrapped in a
    // response, with no lookup or check.
    TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
    LocationType locationType = ViewModelObjectFactory.OBJECT_FACTORY.createLocationType();

    locationType.setId(containerLuid);
    locationType.setType(containerType);
    locationType.setName(containerName);

    responseViewModel.setContentLocation(locationType);

    return responseViewModel;
  }

  private static RestApiFieldsList populateFieldList(RestApiVersion restApiVersion, RestApiFieldsList fieldsList,
                                                     RestApiResourceType resourceType) {
    // The given list is kept only if it already covers the resource. Otherwise a new list is built
    // from that resource's defaults for the version. For example, a null list for Flow at 3.4
    // becomes the 3.4 Flow defaults.
    if (fieldsList == null ||
        !fieldsList.containsResource(resourceType)) {
      fieldsList = new RestApiFieldsList(RestApiSupportedFields.getDefaultFields(restApiVersion, resourceType));
    }

    return fieldsList;
  }
}
