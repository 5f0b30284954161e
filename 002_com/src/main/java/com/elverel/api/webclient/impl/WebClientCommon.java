/*
 * Turns domain objects fetched from the injected services into web-client view models, and
 * rewrites web-client filter parameters into domain filter clauses. Several container and
 * project-name grouping methods branch on the "RefactorProject" feature. With it on, they ask the
 * project or container-content services for content ids grouped per project or container; with it
 * off, they fetch flat project-name lists. Mixed-content results are folded by the two merge
 * helpers, which union content ids per key and sum counts. Filter translation runs a static
 * translator chain that replaces pseudo-fields with concrete clauses on public fields.
 */
package com.elverel.api.webclient.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.api.shared.impl.CommonAppService;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterClause;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.util.IWebClientActionDelegate;
import com.elverel.api.webclient.util.IWebClientOnIdActionDelegate;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.AlertViewModel;
import com.elverel.api.webclient.viewmodels.AllowedAuthenticationModeViewModel;
import com.elverel.api.webclient.viewmodels.CertificationDetailsViewModel;
import com.elverel.api.webclient.viewmodels.ColumnViewModel;
import com.elverel.api.webclient.viewmodels.ConnectedViewViewModel;
import com.elverel.api.webclient.viewmodels.ContainerViewModel;
import com.elverel.api.webclient.viewmodels.DataConnectionAuthenticationInfoViewModel;
import com.elverel.api.webclient.viewmodels.DataQualityIndicatorViewModel;
import com.elverel.api.webclient.viewmodels.DatabaseConnectionDetailViewModel;
import com.elverel.api.webclient.viewmodels.DatabaseViewModel;
import com.elverel.api.webclient.viewmodels.DatasourceConnectionDetailViewModel;
import com.elverel.api.webclient.viewmodels.DatasourceNameViewModel;
import com.elverel.api.webclient.viewmodels.FileConnectionDetailViewModel;
import com.elverel.api.webclient.viewmodels.FlowViewModel;
import com.elverel.api.webclient.viewmodels.IdNameViewModel;
import com.elverel.api.webclient.viewmodels.KeychainViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.ProjectViewModel;
import com.elverel.api.webclient.viewmodels.PublishedDatasourceViewModel;
import com.elverel.api.webclient.viewmodels.TableDatabaseViewModel;
import com.elverel.api.webclient.viewmodels.TableViewModel;
import com.elverel.api.webclient.viewmodels.TableauServerConnectionDetailViewModel;
import com.elverel.api.webclient.viewmodels.TableauServerSiteConnectionDetailViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.WebdataConnectionDetailViewModel;
import com.elverel.api.webclient.viewmodels.WorkbookViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.WorkbookUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.metrics.MetricViewModel;
import com.elverel.catalog.GetDatabasesForCRASSByLuidsQuery;
import com.elverel.catalog.GetTablesForCRASSByLuidsQuery;
import com.elverel.connectors.WebDataConnectorHelper;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainerContent;
import com.elverel.domain.containerservice.IContainerContentService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectName;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.ConnectionAuthenticationException;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.IExtractOperation;
import com.elverel.domain.extracts.IExtractOperationService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.PublicField;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.nativeapi.connections.ConnectionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 *  Builds content view models for the web client from data acquired through services.
 */
@Component
public class WebClientCommon {
	/**
	 * Shared logger. The database and table builders log their per-item lookup failures here
	 * instead of throwing, so one bad row still yields a view model and the rest of the batch is
	 * built.
	 */
	private final Logger m_logger = LoggerFactory.getLogger(WebClientCommon.class);
	/**
	 * Read in this class only when deciding whether a workbook shows an alert, where it is passed
	 * through to the alert-visibility helper.
	 */
	private final IAppConfig m_app;
	private final IUserService m_userService;
	private final IProjectService m_projectService;
	private final IUsageService m_usageService;
	private final IDataConnectionService m_dataConnectionService;
	private final ISessionService m_sessionService;
	private final WebDataConnectorHelper m_webdataConnectorHelper;
	private final IAuthorizationService m_authorizationService;
	/**
	 * Used only to turn impacted workbook ids into workbooks when building the alert workbook
	 * list.
	 */
	private final CommonAppService m_commonAppService;
	private final IFavoritesService m_favoritesService;
    private final IDatabaseService m_databaseService;
    private final IDataQualityService m_dataQualityService;
	private final IFeatureActivationService m_featureActivationService;
	private final IExtractOperationService m_extractOperationService;
    private final IContainerContentService m_containerContentService;
	private final ISiteService m_siteService;
    private final IWorkbookService m_workbookService;
	private final IFlowService m_flowService;
	private final IDatasourceService m_datasourceService;
	private final IFlowDraftService m_flowDraftService;
	private final IFlowParameterService m_flowParameterService;
	/**
	 * Built in the constructor rather than injected, and handed the same service instances this
	 * class holds. Flow view models are delegated to it.
	 */
	private final FlowViewModelFactory m_flowViewModelFactory;
    /**
     * Asked, for each database or table batch and again for each item, whether parent project ids
     * should be looked up and attached.
     */
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;

	/**
	 * Labels the property whose lookup failed, as the first placeholder in logErrorInternal
	 * messages.
	 */
	private enum ContentProperty {
		CertificationNote,
		Certifier,
		Contact,
        ControlledPermissionEnabled,
        DataQualityIndicator,
		Columns
	}

	/**
	 * One step in a filter translation chain. It takes the current domain clause list and returns
	 * the list to hand to the next step: either the same list untouched or a rewritten copy.
	 */
	private interface IFilterTranslator {
		List<com.elverel.domain.FilterClause> translate(List<com.elverel.domain.FilterClause> clauses);
	}

	/**
	 * Steps applied in order by translateDatasourceFilterParams. The single entry folds the
	 * extractStatus and includeLiveToDataEngine pseudo-fields into concrete clauses. The list is
	 * static and immutable, so every instance shares the same chain.
	 */
	private static final List<IFilterTranslator> S_DATASOURCE_FILTER_TRANSLATORS =
			ImmutableList.<IFilterTranslator>of(clauses -> translateExtractStatusFilter(clauses));
	/**
	 * Steps applied in order by translateWorkbookFilterParams. The single entry folds the
	 * workbookConnFilter and includeLiveToDataEngine pseudo-fields into concrete clauses.
	 */
	private static final List<IFilterTranslator> S_WORKBOOK_FILTER_TRANSLATORS =
			ImmutableList.<IFilterTranslator>of(clauses -> translateWorkbookDatasourceFilter(clauses));

	/**
	 * Spring supplies every collaborator through this constructor. All fields are final and set
	 * once here, so the component holds no per-request state and its methods depend only on their
	 * arguments and the services.
	 */
	@Autowired
	public WebClientCommon(final IAppConfig app, final IUserService userService, final IProjectService projectService,
                           final IUsageService usageService, final IDataConnectionService dataConnectionService,
                           final ISessionService sessionService, final WebDataConnectorHelper webdataConnectorHelper,
                           final IAuthorizationService authorizationService,
                           final CommonAppService commonAppService, final IFavoritesService favoritesService,
                           final IDatabaseService databaseService,
                           final IDataQualityService dataQualityService,
                           final IFeatureActivationService featureActivationService,
                           final IExtractOperationService extractOperationService,
                           final IContainerContentService containerContentService,
                           final ISiteService siteService,
                           final IWorkbookService workbookService,
                           final IFlowService flowService,
                           final IDatasourceService datasourceService,
						   final IFlowDraftService flowDraftService,
						   final IFlowParameterService flowParameterService,
                           final IDatabaseServiceFeatures databaseServiceFeatures
	) {
		m_app = app;
		m_userService = userService;
		m_projectService = projectService;
		m_usageService = usageService;
		m_dataConnectionService = dataConnectionService;
		m_sessionService = sessionService;
		m_webdataConnectorHelper = webdataConnectorHelper;
		m_authorizationService = authorizationService;
		m_commonAppService = commonAppService;
		m_favoritesService = favoritesService;
        m_databaseService = databaseService;
        m_dataQualityService = dataQualityService;
		m_featureActivationService = featureActivationService;
		m_extractOperationService = extractOperationService;
        m_containerContentService = containerContentService;
		m_siteService = siteService;
        m_workbookService = workbookService;
		m_flowService = flowService;
		m_datasourceService = datasourceService;
		m_flowDraftService = flowDraftService;
		m_flowParameterService = flowParameterService;
		// Must stay after the flow, data quality, user, draft and parameter fields are assigned,
		// because it reads those fields. Moving it above them would hand the factory null
		// services.
		m_flowViewModelFactory = new FlowViewModelFactory(m_featureActivationService, m_flowService, m_dataQualityService, m_userService, m_flowDraftService, m_flowParameterService);
        m_databaseServiceFeatures = databaseServiceFeatures;
	}

	/**
	 * Collects the impacted workbook ids of all alerts into one hash set, so a workbook named by
	 * several alerts is looked up once. Each workbook the common service returns is then mapped to
	 * an id and name pair. Ids missing from the returned map produce no entry, and the order
	 * follows the map's values, not the alerts.
	 */
	List<IdNameViewModel> getWorkbooksForAlerts (final List<AlertData.Alert> alertData) {
		final Collection<Integer> workbookIds = Sets.newHashSet();
		// Duplicates across alerts collapse in the set. For example, alerts naming {4, 7} and {7,
		// 9} give {4, 7, 9}, so three lookups instead of four.
		alertData.forEach(alert -> workbookIds.addAll(new ArrayList<Integer>(alert.impactedWorkbookIds)));
		final Map<Integer, IWorkbook> idToWorkbookMap = m_commonAppService.createIdToWorkbookMap(workbookIds);
		final List<IdNameViewModel> workbookViewModels = idToWorkbookMap.values().stream().map(workbook -> new IdNameViewModel(workbook.getId(), workbook.getName())).collect(Collectors.toList());
		return workbookViewModels;
	}

	/**
	 * Builds one alert model per alert, in input order. For an alert tied to a datasource, the
	 * target id sent to the client is the id of the connection found for that datasource id in the
	 * given map, so the map needs an entry for every non-null datasourceId. An alert without a
	 * datasource id keeps a null target.
	 */
	List<AlertViewModel> convertAlertsToAlertViewModels (
			final List<AlertData.Alert> alerts, final Map<Integer, IUnifiedDataConnection> publishedIdToDatasourceMap) {
		final List<AlertViewModel> alertList = new ArrayList<>();
		for (final AlertData.Alert alert : alerts) {
			Integer targetId = alert.datasourceId;
        	if (alert.datasourceId != null) {
        		// Retrieve the embedded connectionId for target object
				targetId = publishedIdToDatasourceMap.get(alert.datasourceId).getId();
	        }
			// A stored count of 0 is shown as 1. The assignment writes into the passed-in alert
			// object itself, so the caller's alert list sees the raised value afterwards.
			if (alert.consecutiveFailureCount == 0) {
				alert.consecutiveFailureCount = 1;
			}
			alertList.add(new AlertViewModel(alert, targetId, alert.suspended, alert.consecutiveFailureCount));
		}
		return alertList;
	}

	/**
	 * Chooses the connection detail model from the datasource type, checked in a fixed order: web
	 * data connector based, then sqlproxy, then file based, then server site, and finally a
	 * generic database model for any other type. The first check that matches decides, so
	 * reordering the checks can change which model a type gets.
	 */
	DatasourceConnectionDetailViewModel createDatasourceConnectionDetailViewModel(
			final IUnifiedDataConnection unifiedDataConnection, final IUnifiedDataConnection connectedDatasource,
			final UserViewModel connectedDatasourceCertifier, final Optional<IDataQualityIndicator> certification) {
		// Only a sqlproxy connection, compared case-insensitively here, may come with a connected
		// datasource. Any other type passed with one is rejected as a server error before any
		// model is built.
		if (!unifiedDataConnection.getDatasourceType().equalsIgnoreCase("sqlproxy") && connectedDatasource != null) {
			throw new InternalServerErrorException("when the unifiedDataConnection is not sqlproxy, there should not be a connected datasource.");
		}
		final String datasourceType = unifiedDataConnection.getDatasourceType();
		if (ConnectionInfo.isWDCBased(datasourceType)) {
			m_logger.info("Setting WebdataConnectionDetailViewModel for dbClass " + datasourceType);
			// The helper receives the connection's database name field as its format string,
			// together with the connector channel, server and port, and returns the URL shown to
			// the client.
			final String formatString = unifiedDataConnection.getDBName();
			final String channel = unifiedDataConnection.getWDCChannel();
			final String server = unifiedDataConnection.getServer();
			// A missing port becomes an empty string rather than the text "null" before it reaches
			// the URL helper.
			final String port = (unifiedDataConnection.getPort() == null) ? "" : unifiedDataConnection.getPort().toString();
			final String url = m_webdataConnectorHelper.getUrl(formatString, channel, server, port);
			return new WebdataConnectionDetailViewModel(unifiedDataConnection, url);
		}
		if (datasourceType.equals("sqlproxy")) {
			// The connection counts as certified only when both a connected datasource and a
			// certification indicator are present. For example, a certification with a null
			// connectedDatasource gives isCertified false and a null note. When certified, the
			// note is the indicator's message.
			final boolean isCertified = connectedDatasource != null && certification.isPresent();
			final String certificationNote = isCertified ? certification.get().getMessage() : null;
			final CertificationDetailsViewModel certificationDetails =
					new CertificationDetailsViewModel(isCertified, certificationNote, connectedDatasourceCertifier);
			// The connected datasource is passed on even when null, together with the
			// certification details and the certifier model supplied by the caller.
			return new TableauServerConnectionDetailViewModel(connectedDatasource, certificationDetails);
		}
		// File based and server site types each get their own model. Every type not matched by any
		// earlier check falls through to the database model on the next line.
		if (ConnectionInfo.isFileBased(datasourceType)) return new FileConnectionDetailViewModel(unifiedDataConnection);
		if (ConnectionInfo.isTableauServerSite(datasourceType)) return new TableauServerSiteConnectionDetailViewModel(unifiedDataConnection);
		return new DatabaseConnectionDetailViewModel(unifiedDataConnection);
	}

	/**
	 * A null connection yields null instead of a model, so a lookup that found nothing can be
	 * passed straight in.
	 */
	public PublishedDatasourceViewModel getPublishedDatasourceDetails(final IUnifiedDataConnection unifiedDataConnection) {
		if (unifiedDataConnection == null) {
			return null;
		}
		return new PublishedDatasourceViewModel(unifiedDataConnection);
	}

	/**
	 * Looks up the ids as the given user and wraps each user found. If the user service refuses
	 * the query because of limited user visibility, the result is an empty list rather than an
	 * error. Other exceptions from the service reach the caller.
	 */
	public List<UserViewModel> getUserViewModels(final IAuthenticatedUser user, final Collection<Integer> userIds) {
		List<IUser> users;
		try {
			users = m_userService.getUsers(user, userIds);
		} catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
			users = ImmutableList.of();
		}
		return users.stream().map(UserViewModel::new).collect(Collectors.toList());
	}

	/**
	 * Builds one project model per project, in the collection's iteration order. The four counts
	 * stay null when no counts map is given or the map has no entry for the project. ownerIds is
	 * an output parameter: when non-null, each project's owner id is added to it, so it must be a
	 * mutable collection.
	 */
	List<ProjectViewModel> createProjectViewModelsFromProjects(
			final Collection<IProject> projects, final Collection<Integer> ownerIds, final Map<Integer, IProject.ContentsCounts> projectsContentsCounts) {
		final List<ProjectViewModel> projectViewModels = new ArrayList<>();
		for (final IProject project : projects) {
			Integer childProjectCount = null;
			Integer workbookCount = null;
			Integer viewCount = null;
			Integer datasourceCount = null;

			if (projectsContentsCounts != null) {
				final IProject.ContentsCounts contentsCounts = projectsContentsCounts.get(project.getId());
				if (contentsCounts != null) {
					childProjectCount = contentsCounts.childProjectCount;
					workbookCount = contentsCounts.workbookCount;
					viewCount = contentsCounts.viewCount;
					datasourceCount = contentsCounts.datasourceCount;
				}
			}
			projectViewModels.add(new ProjectViewModel(project, childProjectCount, workbookCount, viewCount, datasourceCount));
			if (ownerIds != null) {
				// Whether owners repeat depends on the collection passed in: a set keeps one entry
				// per owner, a list one per project.
				ownerIds.add(project.getOwnerId());
			}
		}
		return projectViewModels;
	}

	/**
	 * Groups content items by the containers that hold them. Project containers come first, then
	 * personal space containers. Throws FeatureDisabledException when the PersonalSpace feature is
	 * off for the caller's site, before any lookup is made.
	 */
	public List<ContainerViewModel> createContainerViewModelsFromContentItems(
			final IAuthenticatedUser authUser, final ContentType contentType, final List<? extends IContentItem> contentItems) {

		if (!m_featureActivationService.isFeatureActive("PersonalSpace", authUser.getSiteId())) {
			throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "PersonalSpace feature disabled");
		}
		// The order of this array sets the order of the result: all PROJECT entries, then all
		// PERSONAL_SPACE entries.
		final ContainerType[] supportedContainerTypes = { ContainerType.PROJECT, ContainerType.PERSONAL_SPACE };

		final List<ContainerViewModel> containerViewModels = new ArrayList<>();

		for (ContainerType containerType : supportedContainerTypes) {
			containerViewModels.addAll(createContainerViewModelsForContainerType(authUser, containerType, contentType, contentItems));
		}
		return containerViewModels;
	}


	/**
	 * Builds containers for several content types at once, then merges them so a container that
	 * holds items of different types appears once. Datasource items are re-read as unified data
	 * connections and go through the connection path; every other type goes through the content
	 * item path. Non-project containers are merged by type and luid and placed before projects,
	 * which are merged by luid and name.
	 */
	public List<ContainerViewModel> createContainerViewModelFromMixedContents(
			final IAuthenticatedUser authUser,
			final Map<ContentType, List<? extends IContentItem>> contentLists) {

		final List<ContainerViewModel> containerViewModels = new ArrayList<>();
		final List<ContainerViewModel> projectViewModels = new ArrayList<>();

		for (Map.Entry<ContentType, List<? extends IContentItem>> eachContent : contentLists.entrySet()) {
			List<ContainerViewModel> containerViewModel = null;
			if (eachContent.getKey() == ContentType.DATASOURCE) {
				// The ids of the datasource items are passed to the connection service as the
				// caller. Its result is copied into a mutable list to fit the connection path's
				// parameter type.
				final List<Integer> datasourceIds = new ArrayList<>();

				for (IContentItem content : eachContent.getValue()) {
					datasourceIds.add(content.getId());
				}

				final List<IUnifiedDataConnection> unifiedDataConnections = new ArrayList<>(m_dataConnectionService.getUnifiedDataConnectionsByIds(authUser, datasourceIds));
				containerViewModel = createContainerViewModelsFromUnifiedDataConnections(authUser, unifiedDataConnections);
			} else {
				containerViewModel = createContainerViewModelsFromContentItems(authUser, eachContent.getKey(), eachContent.getValue());
			}

			for (ContainerViewModel container : containerViewModel) {
				// Models are split by their type string. PROJECT models go to their own list
				// because they are merged by luid and name, while other containers are merged by
				// type and luid.
				if (container.getType().equals(ContainerType.PROJECT.toString())) {
					projectViewModels.add(container);
				} else {
					containerViewModels.add(container);
				}
			}
		}

		// Non-project containers go first, then projects. Both lists pass through their merge
		// helper even when they hold a single model, so every result has been rebuilt with unioned
		// id sets.
		final List<ContainerViewModel> mixedViewModels = new ArrayList<>();
		mixedViewModels.addAll(mergeContainerViewModels(containerViewModels));
		mixedViewModels.addAll(mergeProjectViewModels(projectViewModels));
		return mixedViewModels;
	}


	/**
	 * Same grouping as for content items, but starting from unified data connections, whose
	 * parents decide the containers. The PersonalSpace feature check and the
	 * PROJECT-then-PERSONAL_SPACE order are the same.
	 */
	public List<ContainerViewModel> createContainerViewModelsFromUnifiedDataConnections(
			final IAuthenticatedUser authUser, final List<IUnifiedDataConnection> unifiedDataConnections) {

		if (!m_featureActivationService.isFeatureActive("PersonalSpace", authUser.getSiteId())) {
			throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "PersonalSpace feature disabled");
		}
		final ContainerType[] supportedContainerTypes = { ContainerType.PROJECT, ContainerType.PERSONAL_SPACE };

		final List<ContainerViewModel> containerViewModels = new ArrayList<>();

		for (ContainerType containerType : supportedContainerTypes) {
			containerViewModels.addAll(createUnifiedDataConnectionContainerViewModelsForContainerType(authUser, containerType, unifiedDataConnections));
		}
		return containerViewModels;
	}

	/**
	 * Projects have their own lookup path. Every other container type goes through the container
	 * content service.
	 */
	private List<ContainerViewModel> createContainerViewModelsForContainerType(
			final IAuthenticatedUser authUser,
			final ContainerType containerType,
			final ContentType contentType,
			final List<? extends IContentItem> contentItems) {
		if (containerType == ContainerType.PROJECT) {
			return createContainerViewModelsForProject(authUser, contentType, contentItems);
		}
		return createContainerViewModelsForNonProjectContainer(authUser, containerType, contentType, contentItems);
	}

	/**
	 * Maps content items to the projects holding them. Views are replaced by their distinct
	 * workbook ids and looked up as workbooks, so a view's container is its workbook's project.
	 * With RefactorProject on, each model carries the project luid, the count and the content ids.
	 * Otherwise only project id and name come back, with luid, count and contents null.
	 */
	private List<ContainerViewModel> createContainerViewModelsForProject(
			final IAuthenticatedUser authUser,
			final ContentType contentType,
			final List<? extends IContentItem> contentItems) {
		ContentType contentTypeForProject;

		final List<Integer> contentIds;
		if (contentType == ContentType.VIEW) {
			contentTypeForProject = ContentType.WORKBOOK;
			// Collecting to a set first drops duplicate workbook ids. For example, three views in
			// workbooks 5, 5 and 8 give the ids 5 and 8, in no fixed order.
			contentIds = new ArrayList<>(contentItems.stream().map(contentItem -> ((IView) contentItem).getWorkbookId()).collect(Collectors.toSet()));
		} else {
			contentTypeForProject = contentType;
			contentIds = contentItems.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());
		}

		// The grouped lookup accepts DATABASE and TABLE, which the fallback switch below rejects.
		// A VIEW request arrives here already turned into WORKBOOK, so it is accepted too.
		if (m_featureActivationService.isFeatureActive("RefactorProject", authUser.getSiteId())) {
			switch (contentTypeForProject) {
				case WORKBOOK:
				case DATAROLE:
				case FLOW:
				case LENS:
				case METRIC:
                case DATABASE:
                case TABLE:
				case VIRTUALCONNECTION:
					break;
				default:
					throw new InternalServerErrorException("Unsupported content type");
			}
			// One service call covers all ids. Each map entry yields one container whose count is
			// the size of its id list; for example, a project holding workbooks [2, 9] gets count
			// 2.
			final Map<IProject, List<Integer>> projectToContentIdsMap = m_projectService.getProjectToContentIdsMap(authUser, contentTypeForProject, contentIds);

			final List<ContainerViewModel> containerViewModels = new ArrayList<>();
			for (Map.Entry<IProject, List<Integer>> entry : projectToContentIdsMap.entrySet()) {

				// A fresh map for each project, holding only the one content type, so no two
				// models share a contents map.
				final Map<ContentType, List<Integer>> contentTypeToContentIdsMap = new HashMap<>();
				contentTypeToContentIdsMap.put(contentTypeForProject, entry.getValue());

				final IProject project = entry.getKey();
				containerViewModels.add(
						new ContainerViewModel(
								ContainerType.PROJECT.toString(),
								project.getId(),
								project.getLuid(),
								project.getName(),
								entry.getValue().size(),
								contentTypeToContentIdsMap));
			}
			return containerViewModels;
		}

		// Without RefactorProject, each supported content type has its own project-name query.
		// DATABASE, TABLE and any other type are rejected as an unsupported content type.
		final Collection<IProjectName> projectNames;
		switch (contentType) {
			case WORKBOOK: {
				projectNames = m_projectService.getProjectNamesForWorkbookIds(authUser, contentIds);
				break;
			}
			case DATAROLE: {
				projectNames = m_projectService.getProjectNamesForDataRoleIds(authUser, contentIds);
				break;
			}
			case FLOW: {
				projectNames = m_projectService.getProjectNamesForFlowIds(authUser, contentIds);
				break;
			}
			case LENS: {
				projectNames = m_projectService.getProjectNamesForLensIds(authUser, contentIds);
				break;
			}
			case METRIC: {
				projectNames = m_projectService.getProjectNamesForMetricIds(authUser, contentIds);
				break;
			}
			case VIRTUALCONNECTION: {
				projectNames = m_projectService.getProjectNamesForPublishedConnectionIds(authUser, contentIds);
				break;
			}
			case VIEW: {
				projectNames = m_projectService.getProjectNamesForViewIds(authUser, contentIds);
				break;
			}
			default:
				throw new InternalServerErrorException("Unsupported content type");
		}
		// This path fills only id and name. A later merge that parses count or id needs numeric
		// values, so these models are not suited to the merge helpers.
		return projectNames.stream().map(
				projectName -> new ContainerViewModel(
						ContainerType.PROJECT.toString(),
						projectName.getId(),
						null,
						projectName.getName(),
						null,
						null))
		.collect(Collectors.toList());
	}

	/**
	 * Asks the container content service which containers hold the items, identified by luid, and
	 * groups the items' integer ids by container luid. Each resulting model is labelled with the
	 * given container type and carries luid, count and ids; id and name stay null. The service
	 * call itself is made by content type and luids, without the container type.
	 */
	private List<ContainerViewModel> createContainerViewModelsForNonProjectContainer(
			final IAuthenticatedUser authUser,
			final ContainerType containerType,
			final ContentType contentType,
			final List<? extends IContentItem> contentItems) {
		final Map<String, Integer> contentLuidToContentIdMap = new HashMap<>();
		final List<UUID> contentLuids;
        ContentType contentTypeForContainer;
		if (contentType == ContentType.VIEW) {
            contentTypeForContainer = ContentType.WORKBOOK;
			final List<Integer> workbookIds = new ArrayList<>(contentItems.stream().map(contentItem -> ((IView) contentItem).getWorkbookId()).collect(Collectors.toSet()));
            // For views, the parent workbooks are read as the service process user of the caller's
            // site rather than as authUser. Their luids and ids then stand in for the views.
            final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
            final Collection<IWorkbook> workbooks = m_workbookService.getWorkbooksForIds(serviceProcessUser, workbookIds);
			// Luids are parsed with UUID.fromString, which throws IllegalArgumentException for a
			// luid that is not in UUID form.
			contentLuids = workbooks.stream().map(w -> UUID.fromString(w.getLuid())).collect(Collectors.toList());
			// The container results carry only luids, so this map turns each content luid back
			// into the integer id the client uses.
			for (IWorkbook workbook : workbooks) {
				contentLuidToContentIdMap.put(workbook.getLuid(), workbook.getId());
			}
		} else {
            contentTypeForContainer = contentType;
			contentLuids = contentItems.stream().map(c -> UUID.fromString(c.getLuid())).collect(Collectors.toList());
			for (IContentItem contentItem : contentItems) {
				contentLuidToContentIdMap.put(contentItem.getLuid(), contentItem.getId());
			}
		}
		final ISite site = m_siteService.getSite(authUser);

		// The actor sent to the container content service carries the site luid and the caller's
		// user luid, so the call first needs the site lookup just above.
		final IActor actor = ProtobufActor.newBuilder().setSiteLuid(site.getLuid()).setUserLuid(authUser.getUser().getLuid()).build();
		final com.elverel.domain.containerservice.ContentType containerServiceContentType = getContainerServiceContentType(contentTypeForContainer);
		final List<IContainerContent> containerContents = m_containerContentService
				.getContainerContentsByContentTypeAndContentLuids(actor, containerServiceContentType, contentLuids);

		final Map<String, List<Integer>> containerLuidToContentIdsMap = new HashMap<>();
		// Builds container luid to id list. For example, the pairs (C1, A), (C1, B) and (C2, A),
		// with A mapped to 11 and B to 12, give C1 -> [11, 12] and C2 -> [11].
		for (IContainerContent cc : containerContents) {
			final String containerLuid = cc.getContainerLuid().toString();
			final String contentLuid = cc.getContentLuid().toString();

			if (!containerLuidToContentIdsMap.containsKey(containerLuid)) {
				containerLuidToContentIdsMap.put(
						containerLuid,
						new ArrayList<>());
			}
			containerLuidToContentIdsMap.get(containerLuid).add(contentLuidToContentIdMap.get(contentLuid));
		}

		final List<ContainerViewModel> containerViewModels = new ArrayList<>();
		for (Map.Entry<String, List<Integer>> entry : containerLuidToContentIdsMap.entrySet()) {
			final String containerLuid = entry.getKey();
			final List<Integer> contentIds = entry.getValue();

			// Each model gets its own single-type contents map. Its count is the size of that
			// container's id list.
			final Map<ContentType, List<Integer>> contentTypeToContentIdsMap = new HashMap<>();
			contentTypeToContentIdsMap.put(contentTypeForContainer, contentIds);

			containerViewModels.add(new ContainerViewModel(
					containerType.toString(),
					null,
					containerLuid,
					null,
					contentIds.size(),
					contentTypeToContentIdsMap));
		}
		return containerViewModels;
	}


	/**
	 * Routes connection-based grouping: projects to the project path, all other container types to
	 * the non-project path.
	 */
	private List<ContainerViewModel> createUnifiedDataConnectionContainerViewModelsForContainerType(
			final IAuthenticatedUser authUser,
			final ContainerType containerType,
			final List<IUnifiedDataConnection> unifiedDataConnections) {
		if (containerType == ContainerType.PROJECT) {
			return createUnifiedDataConnectionContainerViewModelsForProject(authUser, unifiedDataConnections);
		}
		return createUnifiedDataConnectionContainerViewModelsForNonProjectContainer(authUser, containerType, unifiedDataConnections);
	}

	/**
	 * Finds the projects holding the parents of the connections. With RefactorProject on, one
	 * project model per project id collects parent ids per parent type (datasource, flow or
	 * workbook), and its count sums them. Otherwise each project appears once, found through the
	 * connection's datasource id, with only id and name filled.
	 */
	private List<ContainerViewModel> createUnifiedDataConnectionContainerViewModelsForProject(
			final IAuthenticatedUser authUser,
			final List<IUnifiedDataConnection> unifiedDataConnections) {

		if (m_featureActivationService.isFeatureActive("RefactorProject", authUser.getSiteId())) {
			// Get all content types for list of all connections
			final Map<ContentType, Set<Integer>> contentTypeToContentIds = new HashMap<>();
			for (IUnifiedDataConnection unifiedDataConnection : unifiedDataConnections) {
				final ContentType contentType = getContentTypeForUnifiedDataConnection(unifiedDataConnection);
				if (!contentTypeToContentIds.containsKey(contentType)) {
					contentTypeToContentIds.put(contentType, new HashSet<>());
				}
				// Parent ids go into a set, so connections sharing a parent count once. For
				// example, two connections embedded in workbook 3 add 3 only once.
				contentTypeToContentIds.get(contentType).add(unifiedDataConnection.getParentId());
			}

			// Get project to contentType to contentIds
			final Map<Integer, IProject> projectIdToProjectMap = new HashMap<>();
			final Map<Integer, Map<ContentType, List<Integer>>> projectIdToContentsMap = new HashMap<>();
			for (Map.Entry<ContentType, Set<Integer>> contentTypeToContentIdEntry : contentTypeToContentIds.entrySet()) {
				final ContentType contentType = contentTypeToContentIdEntry.getKey();
				final Set<Integer> contentIds = contentTypeToContentIdEntry.getValue();
				// Get projects to contentIds
				final Map<IProject, List<Integer>> projectToContentIdsMap = m_projectService.getProjectToContentIdsMap(authUser, contentType, contentIds);

				for (Map.Entry<IProject, List<Integer>> projectToContentIdEntry : projectToContentIdsMap.entrySet()) {
					final IProject project = projectToContentIdEntry.getKey();
					final List<Integer> contentIdsForContentType = projectToContentIdEntry.getValue();

					// Get project to ContentType to ContentId map
					if (!projectIdToProjectMap.containsKey(project.getId())) {
						projectIdToProjectMap.put(project.getId(), project);
						projectIdToContentsMap.put(project.getId(), new HashMap<>());
					}
					final Map<ContentType, List<Integer>> contentTypeToContentIdsMap = projectIdToContentsMap.get(project.getId());
					if (!contentTypeToContentIdsMap.containsKey(contentType)) {
						contentTypeToContentIdsMap.put(contentType, new ArrayList<>());
					}
					contentTypeToContentIdsMap.get(contentType).addAll(contentIdsForContentType);
				}
			}

			final List<ContainerViewModel> containerViewModels = new ArrayList<>();
			for (Integer projectId : projectIdToProjectMap.keySet()) {
				final IProject project = projectIdToProjectMap.get(projectId);
				// The count sums the id lists across types. For example, datasources [1, 2] and
				// workbooks [5] give 3.
				int count = 0;
				for (List<Integer> contentIds : projectIdToContentsMap.get(projectId).values()) {
					count += contentIds.size();
				}
				containerViewModels.add(
						new ContainerViewModel(
								ContainerType.PROJECT.toString(),
								project.getId(),
								project.getLuid(),
								project.getName(),
								count,
								projectIdToContentsMap.get(projectId)));
			}
			return containerViewModels;
		}

		// Keeps the first connection seen for each project, in input order, so each project yields
		// one model. Connections whose datasource has no project in the map are dropped.
		final List<IUnifiedDataConnection> dataconnectionsWithUniqueProjects = Lists.newArrayList();
		final Set<Integer> projectIds = Sets.newHashSetWithExpectedSize(unifiedDataConnections.size());

		final Set<Integer> datasourceIds = unifiedDataConnections.stream().map(IUnifiedDataConnection::getDatasourceId).collect(Collectors.toSet());
		final int siteId = authUser.getSiteId();

		// Map each datasource to its parent project
		final Map<Integer, IProject> dsToProjectMap =
				m_projectService.getContentIdToProjectMap(
						m_authorizationService.getAuthenticatedServiceProcessUser(siteId), ContentType.DATASOURCE, datasourceIds);

		for (final IUnifiedDataConnection inputDataConnection : unifiedDataConnections) {
			final IProject parentProject = dsToProjectMap.get(inputDataConnection.getDatasourceId());
			if (parentProject != null && !projectIds.contains(parentProject.getId())) {
				projectIds.add(parentProject.getId());
				dataconnectionsWithUniqueProjects.add(inputDataConnection);
			}
		}

		// Each kept connection's project supplies the id and name. Luid, count and contents stay
		// null on this path.
		return dataconnectionsWithUniqueProjects.stream().map(dataConnection -> new ContainerViewModel(
						ContainerType.PROJECT.toString(),
						dsToProjectMap.get(dataConnection.getDatasourceId()) != null ? dsToProjectMap.get(dataConnection.getDatasourceId()).getId() : null,
						null,
						dsToProjectMap.get(dataConnection.getDatasourceId()) != null ? dsToProjectMap.get(dataConnection.getDatasourceId()).getName() : null,
						null,
						null))
				.collect(Collectors.toList());
	}

	/**
	 * With RefactorProject on, connections are grouped by parent type, the parent items are
	 * fetched per type and run through the generic container path, and the results are merged so a
	 * container holding several parent types appears once. Without it, only the datasource ids are
	 * used: the datasources are fetched and grouped as DATASOURCE content, with no merge.
	 */
	private List<ContainerViewModel> createUnifiedDataConnectionContainerViewModelsForNonProjectContainer(
			final IAuthenticatedUser authUser,
			final ContainerType containerType,
			final List<IUnifiedDataConnection> unifiedDataConnections) {


		if (m_featureActivationService.isFeatureActive("RefactorProject", authUser.getSiteId())) {
			// Get all content types for list of all connections
			final Map<ContentType, Set<Integer>> contentTypeToContentIds = new HashMap<>();
			for (IUnifiedDataConnection unifiedDataConnection : unifiedDataConnections) {
				final ContentType contentType = getContentTypeForUnifiedDataConnection(unifiedDataConnection);
				if (!contentTypeToContentIds.containsKey(contentType)) {
					contentTypeToContentIds.put(contentType, new HashSet<>());
				}
				contentTypeToContentIds.get(contentType).add(unifiedDataConnection.getParentId());
			}

			// make contentType to list of contents map
			final Map<ContentType, List<? extends IContentItem>> contentTypeToContentItemsMap = new HashMap<>();
			for (Map.Entry<ContentType, Set<Integer>> entry : contentTypeToContentIds.entrySet()) {
				final ContentType contentType = entry.getKey();
				final Set<Integer> contentIds = entry.getValue();
				// The fetch helper supports exactly the three types that
				// getContentTypeForUnifiedDataConnection can produce, so every key of the map
				// above is accepted.
				final List<? extends IContentItem> contentItems = getContentItemsForContentTypeAndContentIds(authUser, contentType, contentIds);
				contentTypeToContentItemsMap.put(contentType, contentItems);
			}

			final List<ContainerViewModel> containerViewModels = new ArrayList<>();
			for (Map.Entry<ContentType, List<? extends IContentItem>> entry : contentTypeToContentItemsMap.entrySet()) {
				final ContentType contentType = entry.getKey();
				final List<? extends IContentItem> contentItems = entry.getValue();
				containerViewModels.addAll(createContainerViewModelsForNonProjectContainer(authUser, containerType, contentType, contentItems));
			}
			// The merge is needed because one container can appear once per parent type. For
			// example, a space holding both a workbook and a flow would otherwise come back twice.
			return mergeContainerViewModels(containerViewModels);
		}

		final Set<Integer> datasourceIds = unifiedDataConnections.stream().map(d -> d.getDatasourceId()).collect(Collectors.toSet());
		final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
		// Read as the service process user of the caller's site, then copied into a list so it
		// fits the generic path's item list parameter.
		final List<IDatasource> datasources = new ArrayList<>(m_datasourceService.getDatasourcesForIds(serviceProcessUser, datasourceIds));

		return createContainerViewModelsForNonProjectContainer(authUser, containerType, ContentType.DATASOURCE, datasources);
	}

	/**
	 * Merges project containers that describe the same project, keyed by luid and name joined with
	 * the delimiter, and unions the content ids per type. Count and id are tracked by name: the
	 * count is the sum over every input model with that name, and the id is that of the first such
	 * model. For example, two models for a project named Sales with counts 2 and 3 give one model
	 * with count 5.
	 */
	private List<ContainerViewModel> mergeProjectViewModels(final List<ContainerViewModel> containerViewModels) {
		final List<ContainerViewModel> result = new ArrayList<>();

		final Map<String, Integer> nameToContentCount = new HashMap<>();
		final Map<String, Integer> nameToId = new HashMap<>();
		final Map<String, Map<ContentType, Set<Integer>>> projectToContent = new HashMap<>();

		final String projectKeyDelimiter = "####";

		for (ContainerViewModel containerViewModel : containerViewModels) {
			final String projectLuid = containerViewModel.getLuid();
			final String projectName = containerViewModel.getName();
			final String key = projectLuid + projectKeyDelimiter + projectName;

			// Count and id come back as text and are parsed with Integer.parseInt. Every input
			// therefore needs a numeric count and id, as the grouped project paths set; parseInt
			// throws NumberFormatException otherwise.
			final int contentCounts = Integer.parseInt(containerViewModel.getCount());
			final int projectId = Integer.parseInt(containerViewModel.getId());
			nameToContentCount.put(projectName, nameToContentCount.getOrDefault(projectName, 0) + contentCounts);

			final Map<ContentType, List<Integer>> content = containerViewModel.getContents();

			// Content ids are unioned in a set per type. For example, [1, 2] and [2, 3] become {1,
			// 2, 3}, while the count above still adds the inputs' own counts.
			if (!projectToContent.containsKey(key)) {
				projectToContent.put(key, new HashMap<>());
			}

			final Map<ContentType, Set<Integer>> contentMap = projectToContent.get(key);
			for (Map.Entry<ContentType, List<Integer>> entry : content.entrySet()) {
				final ContentType contentType = entry.getKey();
				final List<Integer> contentIds = entry.getValue();
				if (!contentMap.containsKey(contentType)) {
					contentMap.put(contentType, new HashSet<>());
				}
				contentMap.get(contentType).addAll(contentIds);
			}

			if (!nameToId.containsKey(projectName)) {
				nameToId.put(projectName, projectId);
			}
		}

		for (Map.Entry<String, Map<ContentType, Set<Integer>>> entry : projectToContent.entrySet()) {
			final String key = entry.getKey();
			// Splitting the key with the same delimiter recovers luid and name. String.split reads
			// the delimiter as a regular expression, where '#' has no special meaning.
			final String [] projectKeys = key.split(projectKeyDelimiter);
			final String projectLuid = projectKeys[0];
			final String projectName = projectKeys[1];

			final int count = nameToContentCount.get(projectName);
			final int projectId = nameToId.get(projectName);
			final Map<ContentType, Set<Integer>> contentsInput = entry.getValue();
			final Map<ContentType, List<Integer>> combinedContents = new HashMap<>();
			for (Map.Entry<ContentType, Set<Integer>> e : contentsInput.entrySet()) {
				final ContentType contentType = e.getKey();
				final Set<Integer> contentIds = e.getValue();
				// Each id set becomes a list for the model, in the set's iteration order rather
				// than the order the ids arrived in.
				combinedContents.put(contentType, new ArrayList<>(contentIds));
			}

			result.add(new ContainerViewModel(ContainerType.PROJECT.toString(), projectId, projectLuid, projectName, count, combinedContents));
		}

		return result;
	}

	/**
	 * Merges non-project containers that share type and luid into one model. Counts are summed,
	 * content ids are unioned per type, and the name kept is the last one written for the key.
	 * Each result has a null id, and results come out in hash-map order, not input order.
	 */
	private List<ContainerViewModel> mergeContainerViewModels(final List<ContainerViewModel> containerViewModels) {
		final Map<String, String> containerToNameMap = new HashMap<>();
		final Map<String, Integer> containerToContentCountMap = new HashMap<>();
		final Map<String, Map<ContentType, Set<Integer>>> containerToContentMap = new HashMap<>();

		final String containerKeyDelimiter = "####";

		for (ContainerViewModel containerViewModel : containerViewModels) {
			final String containerType = containerViewModel.getType();
			final String containerLuid = containerViewModel.getLuid();
			final String containerName = containerViewModel.getName();
			final int containerContentCount = Integer.parseInt(containerViewModel.getCount());
			final Map<ContentType, List<Integer>> content = containerViewModel.getContents();

			// Type is part of the key, so a project and a personal space with equal luid text stay
			// separate.
			final String containerKey = containerType + containerKeyDelimiter + containerLuid;

			// The last model with this key sets the name. Models from the non-project container
			// path carry a null name, so for those the merged name is null.
			containerToNameMap.put(containerKey, containerName);
			// For example, two models for the same space with counts 1 and 2 give 3, even if they
			// share ids; the contents below are deduplicated separately.
			containerToContentCountMap.put(containerKey, containerToContentCountMap.getOrDefault(containerKey, 0) + containerContentCount);

			if (!containerToContentMap.containsKey(containerKey)) {
				containerToContentMap.put(containerKey, new HashMap<>());
			}

			final Map<ContentType, Set<Integer>> contentMap = containerToContentMap.get(containerKey);
			for (Map.Entry<ContentType, List<Integer>> entry : content.entrySet()) {
				final ContentType contentType = entry.getKey();
				final List<Integer> contentIds = entry.getValue();
				if (!contentMap.containsKey(contentType)) {
					contentMap.put(contentType, new HashSet<>());
				}
				contentMap.get(contentType).addAll(contentIds);
			}
		}

		final List<ContainerViewModel> result = new ArrayList<>();

		for (Map.Entry<String, Map<ContentType, Set<Integer>>> entry : containerToContentMap.entrySet()) {
			final String containerKey = entry.getKey();
			final String [] containerKeySplits = containerKey.split(containerKeyDelimiter);
			final String containerType = containerKeySplits[0];
			final String containerLuid = containerKeySplits[1];
			final Map<ContentType, Set<Integer>> contentsInput = entry.getValue();
			final Map<ContentType, List<Integer>> contentsOutput = new HashMap<>();
			for (Map.Entry<ContentType, Set<Integer>> e : contentsInput.entrySet()) {
				final ContentType contentType = e.getKey();
				final Set<Integer> contentIds = e.getValue();
				contentsOutput.put(contentType, new ArrayList<>(contentIds));
			}

			result.add(new ContainerViewModel(containerType, null, containerLuid, containerToNameMap.get(containerKey), containerToContentCountMap.get(containerKey), contentsOutput));
		}

		return result;
	}

	/**
	 * Finds the projects holding the given content ids. With RefactorProject on, the grouped path
	 * accepts WORKBOOK, DATAROLE, FLOW, LENS, METRIC and VIRTUALCONNECTION, and each model gets
	 * that type's ids as contents. The fallback also accepts VIEW, so a VIEW request fails only
	 * when RefactorProject is on. The third model argument is always null here.
	 */
	public List<ProjectNameViewModel> createProjectNameViewModelsFromContentIds(
			final IAuthenticatedUser user, final ContentType contentType, final List<Integer> contentIds) {
		if (m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId())) {
			switch (contentType) {
				case WORKBOOK:
				case DATAROLE:
				case FLOW:
				case LENS:
				case METRIC:
				case VIRTUALCONNECTION:
					break;
				default:
					throw new InternalServerErrorException("Unsupported content type");
			}
			// One service call for all ids. Each entry becomes one project name model whose
			// contents map holds the single requested type.
			final Map<IProject, List<Integer>> projectToContentIdsMap = m_projectService.getProjectToContentIdsMap(user, contentType, contentIds);

			final List<ProjectNameViewModel> projectNameViewModels = new ArrayList<>();
			for (Map.Entry<IProject, List<Integer>> entry : projectToContentIdsMap.entrySet()) {

				final Map<ContentType, List<Integer>> contentTypeToContentIdsMap = new HashMap<>();
				contentTypeToContentIdsMap.put(contentType, entry.getValue());

				final IProject project = entry.getKey();
				projectNameViewModels.add(
						new ProjectNameViewModel(
								project.getId(),
								project.getName(),
								null,
								contentTypeToContentIdsMap));
			}
			return projectNameViewModels;
		}

		// Without RefactorProject, each content type has its own project-name query, and the
		// models come back with id and name only.
		final Collection<IProjectName> projectNames;
		switch (contentType) {
			case WORKBOOK: {
				projectNames = m_projectService.getProjectNamesForWorkbookIds(user, contentIds);
				break;
			}
			case DATAROLE: {
				projectNames = m_projectService.getProjectNamesForDataRoleIds(user, contentIds);
				break;
			}
			case FLOW: {
				projectNames = m_projectService.getProjectNamesForFlowIds(user, contentIds);
				break;
			}
			case LENS: {
				projectNames = m_projectService.getProjectNamesForLensIds(user, contentIds);
				break;
			}
			case METRIC: {
				projectNames = m_projectService.getProjectNamesForMetricIds(user, contentIds);
				break;
			}
			case VIRTUALCONNECTION: {
				projectNames = m_projectService.getProjectNamesForPublishedConnectionIds(user, contentIds);
				break;
			}
			case VIEW: {
				projectNames = m_projectService.getProjectNamesForViewIds(user, contentIds);
				break;
			}
			default:
				throw new InternalServerErrorException("Unsupported content type");
		}
		return projectNames.stream().map(
						projectName -> new ProjectNameViewModel(
								projectName.getId(),
								projectName.getName(),
								null))
				.collect(Collectors.toList());
	}

	/**
	 * Finds the projects of recently used workbooks and metrics and combines them. Workbook ids
	 * are deduplicated before the lookup. Metrics are looked up only when MetricsProxy is on for
	 * the site. An empty input list skips its lookup entirely, leaving an empty list.
	 */
	public List<ProjectNameViewModel> createProjectNameViewModelForRecents(
			final IAuthenticatedUser user,
			final List<IMetric> metrics,
			final List<IWorkbook> workbooks) {

		List<ProjectNameViewModel> projectNameViewModelsForWorkbooks = new ArrayList<>();
		List<ProjectNameViewModel> projectNameViewModelsForMetrics = new ArrayList<>();

		if (workbooks.size() > 0) {
			final List<Integer> workbookIds = workbooks
					.stream().map(ISearchServiceItem::getId).distinct()
					.collect(Collectors.toList());

			projectNameViewModelsForWorkbooks = createProjectNameViewModelsFromContentIds(user, ContentType.WORKBOOK, workbookIds);
		}

		if (m_featureActivationService.isFeatureActive("MetricsProxy", user.getSiteId()) && metrics.size() > 0) {
			final List<Integer> metricIds = metrics
					.stream().map(ISearchServiceItem::getId).distinct()
					.collect(Collectors.toList());
			projectNameViewModelsForMetrics = createProjectNameViewModelsFromContentIds(user, ContentType.METRIC, metricIds);
		}

		return combinedProjectNameViewModelListForRecents(
				user,
				projectNameViewModelsForWorkbooks,
				projectNameViewModelsForMetrics
		);
	}

	/**
	 * When one list is empty, the other list object itself is returned. Otherwise workbook
	 * projects are keyed by id, and metric projects are added when their id is new. For a project
	 * found in both, the metric ids are copied into the workbook model's contents only when
	 * RefactorProject is on. The result order follows the hash map.
	 */
	private List<ProjectNameViewModel> combinedProjectNameViewModelListForRecents(
			final IAuthenticatedUser user,
			final List<ProjectNameViewModel> projectNameViewModelsListForWorkbooks,
			final List<ProjectNameViewModel> projectNameViewModelsListForMetrics
	) {
		if (projectNameViewModelsListForMetrics.size() == 0) {
			return projectNameViewModelsListForWorkbooks;
		}

		if (projectNameViewModelsListForWorkbooks.size() == 0) {
			return projectNameViewModelsListForMetrics;
		}
		Map<String, ProjectNameViewModel> projectNameViewModelMap = new HashMap<>();
		// Collectors.toMap throws IllegalStateException if two workbook models share an id, so
		// this step relies on the lookup returning each project once.
		projectNameViewModelMap = projectNameViewModelsListForWorkbooks.stream()
				.collect(Collectors.toMap(ProjectNameViewModel::getId, model -> model));

		for (ProjectNameViewModel model : projectNameViewModelsListForMetrics) {
			if (!projectNameViewModelMap.containsKey(model.getId())) {
				// Combine the metric projects into the workbook projects map
				projectNameViewModelMap.put(model.getId(), model);
			} else {
				// The project is already present, so only its metrics list is updated
				if (m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId())) {
					final ProjectNameViewModel currentModel = projectNameViewModelMap.get(model.getId());
					// Writes the metric ids into the existing workbook model's contents map,
					// replacing any METRIC entry already there. The model is changed in place, so
					// the put on the next line stores the same object.
					currentModel.getContents().put(ContentType.METRIC, model.getContents().get(ContentType.METRIC));
					projectNameViewModelMap.put(model.getId(), currentModel);
				}
			}
		}
		return new ArrayList<>(projectNameViewModelMap.values());
	}

	/**
	 * Same project grouping as the connection container path, but it produces name models. With
	 * RefactorProject on, a project reached through several parent types gets one model with ids
	 * per type. Otherwise each project appears once, found through the datasource id, with id and
	 * name only.
	 */
	List<ProjectNameViewModel> createProjectNameViewModelsFromUnifiedDataConnections(
			final IAuthenticatedUser user,
			final List<IUnifiedDataConnection> unifiedDataConnections) {

		if (m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId())) {
			// Get all content types for list of all connections
			final Map<ContentType, Set<Integer>> contentTypeToContentIds = new HashMap<>();
			for (IUnifiedDataConnection unifiedDataConnection : unifiedDataConnections) {
				final ContentType contentType = getContentTypeForUnifiedDataConnection(unifiedDataConnection);
				if (!contentTypeToContentIds.containsKey(contentType)) {
					contentTypeToContentIds.put(contentType, new HashSet<>());
				}
				// Parent ids go into a set per type, so connections sharing a parent contribute
				// its id once.
				contentTypeToContentIds.get(contentType).add(unifiedDataConnection.getParentId());
			}

			// Get project to contentType to contentIds
			final Map<Integer, IProject> projectIdToProjectMap = new HashMap<>();
			final Map<Integer, Map<ContentType, List<Integer>>> projectIdToContentsMap = new HashMap<>();
			for (Map.Entry<ContentType, Set<Integer>> contentTypeToContentIdEntry : contentTypeToContentIds.entrySet()) {
				final ContentType contentType = contentTypeToContentIdEntry.getKey();
				final Set<Integer> contentIds = contentTypeToContentIdEntry.getValue();
				// Get projects to contentIds
				final Map<IProject, List<Integer>> projectToContentIdsMap = m_projectService.getProjectToContentIdsMap(user, contentType, contentIds);

				for (Map.Entry<IProject, List<Integer>> projectToContentIdEntry : projectToContentIdsMap.entrySet()) {
					final IProject project = projectToContentIdEntry.getKey();
					final List<Integer> contentIdsForContentType = projectToContentIdEntry.getValue();

					// Get project to ContentType to ContentId map
					if (!projectIdToProjectMap.containsKey(project.getId())) {
						projectIdToProjectMap.put(project.getId(), project);
						projectIdToContentsMap.put(project.getId(), new HashMap<>());
					}
					final Map<ContentType, List<Integer>> contentTypeToContentIdsMap = projectIdToContentsMap.get(project.getId());
					if (!contentTypeToContentIdsMap.containsKey(contentType)) {
						contentTypeToContentIdsMap.put(contentType, new ArrayList<>());
					}
					contentTypeToContentIdsMap.get(contentType).addAll(contentIdsForContentType);
				}
			}

			final List<ProjectNameViewModel> projectNameViewModels = new ArrayList<>();
			for (Integer projectId : projectIdToProjectMap.keySet()) {
				final IProject project = projectIdToProjectMap.get(projectId);
				projectNameViewModels.add(
						new ProjectNameViewModel(
								project.getId(),
								project.getName(),
								null,
								projectIdToContentsMap.get(projectId)));
			}
			return projectNameViewModels;
		}

		// First connection per project wins, in input order. Connections whose datasource has no
		// project are dropped.
		final List<IUnifiedDataConnection> dataConnectionsWithUniqueProjects = Lists.newArrayList();
		final Set<Integer> projectIds = Sets.newHashSetWithExpectedSize(unifiedDataConnections.size());

		final Set<Integer> datasourceIds = unifiedDataConnections.stream().map(d -> d.getDatasourceId()).collect(Collectors.toSet());
		final int siteId = user.getSiteId();

		// Map each datasource to its parent project
		final Map<Integer, IProject> dsToProjectMap =
				m_projectService.getContentIdToProjectMap(
						m_authorizationService.getAuthenticatedServiceProcessUser(siteId), ContentType.DATASOURCE, datasourceIds);

		for (final IUnifiedDataConnection inputDataConnection : unifiedDataConnections) {
			final IProject parentProject = dsToProjectMap.get(inputDataConnection.getDatasourceId());
			if (parentProject != null && !projectIds.contains(parentProject.getId())) {
				projectIds.add(parentProject.getId());
				dataConnectionsWithUniqueProjects.add(inputDataConnection);
			}
		}

		return dataConnectionsWithUniqueProjects.stream().map(dataConnection -> new ProjectNameViewModel(
				dsToProjectMap.get(dataConnection.getDatasourceId()) != null ? dsToProjectMap.get(dataConnection.getDatasourceId()).getId() : null,
				dsToProjectMap.get(dataConnection.getDatasourceId()) != null ? dsToProjectMap.get(dataConnection.getDatasourceId()).getName() : null,
				null))
				.collect(Collectors.toList());
	}

	/**
	 * One name model per connection, in input order. The parent workbook id is set only for
	 * embedded connections whose parent is a workbook, and the connection's owner id is passed
	 * along.
	 */
	List<DatasourceNameViewModel> createDatasourceNameViewModels(final List<IUnifiedDataConnection> dataSources) {
		return dataSources.stream().map(dataConnection -> new DatasourceNameViewModel(
				dataConnection.getId(),
				dataConnection.getName(),
				getParentWorkbookIdForEmbeddedConnection(dataConnection),
				dataConnection.getOwnerId()))
				.collect(Collectors.toList());
	}

    /**
     * Builds one database model per input database, in input order. Metadata query results are
     * matched by luid to give each model its GraphQL id. Outside omnibox mode, the databases are
     * re-read by id, warnings and certifications are fetched in one call, and contact, certifier
     * and indicator owners are resolved. In omnibox mode those stay null or empty and controlled
     * permissions false.
     */
    List<DatabaseViewModel> createDatabaseViewModelsFromDatabases(
        final IAuthenticatedUser authenticatedUser,
        final List<IDatabase> databases,
        final List<GetDatabasesForCRASSByLuidsQuery.Node> databasesFromMetadataApi,
        final boolean isOmnibox
    ) {
        final Map<String, GetDatabasesForCRASSByLuidsQuery.Node> luidToGraphQLDatabaseMap =
                databasesFromMetadataApi.stream().collect(Collectors.toMap(d -> d.luid(), d -> d));
        final List<DatabaseViewModel> databaseViewModels = new ArrayList<>();

        final int userId = authenticatedUser.getUserId();
        // Empty by default, so in omnibox mode every lookup in these maps returns null or falls
        // back to the default.
        Map<Integer, IDatabase> idToOriginalDatabasesMap = new HashMap<>();
        Map<Integer, Collection<IDataQualityIndicator>> databaseIdToDataQualityIndicatorsMap = new HashMap<>();
        final List<Integer> databaseIds = databases.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());

        if (!isOmnibox) {
            final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authenticatedUser.getSiteId());
            idToOriginalDatabasesMap = m_databaseService.getDatabasesByIds(serviceProcessUser, databaseIds);
            // Both categories come back in one call and are split per database further down, which
            // saves a second round trip.
            databaseIdToDataQualityIndicatorsMap = m_dataQualityService.getDataQualityIndicators(serviceProcessUser, ContentType.DATABASE, databaseIds,
                    Set.of(IDataQualityIndicator.IndicatorCategory.QUALITY_WARNING,
                            IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION ));
        }

		// A failure loading the project map is logged and leaves it empty. The models are still
		// built, only without parent project ids.
		Map<Integer, IProject> databaseIdsToProject = Collections.emptyMap();
        if (m_databaseServiceFeatures.isDatabasesInProjectsPostMVPFeatureEnabled(authenticatedUser)) {
			try {
				databaseIdsToProject = m_projectService.getContentIdToProjectMap(authenticatedUser, ContentType.DATABASE, databaseIds);
			} catch (Exception e) {
				m_logger.error("Error when retrieving database ids to projects map ", e);
			}
        }
        
        for (IDatabase database: databases) {
            final int databaseId = database.getId();
            final int siteId = database.getSiteId();
            final IDatabase originalDatabase = idToOriginalDatabasesMap.get(databaseId);

            // A database missing from the re-read map is logged but still gets a model; its
            // contact is then null and its controlled permissions false.
            if (!isOmnibox && originalDatabase == null) {
                m_logger.error(
                        "Inconsistency: database does not exist in postgres, ID: {}, UserId: {}, Site ID: {}",
                        databaseId, userId, siteId);
            }

            // A missing metadata result leaves graphQLId null and is logged, but does not stop the
            // model from being built.
            final GetDatabasesForCRASSByLuidsQuery.Node databaseFromMetadataApi = luidToGraphQLDatabaseMap.get(database.getLuid());
            String graphQLId = null;
            if (databaseFromMetadataApi != null) {
                graphQLId = databaseFromMetadataApi.id();
            } else {
                m_logger.error(
                        "Inconsistency: no database returned from Metadata API, ID: {}, UserId: {}, Site ID: {}",
                        databaseId, userId, siteId);
            }

            UserViewModel contactViewModel = null;
            UserViewModel certifierViewModel = null;
            boolean controlledPermissionsEnabled = false;
            List<DataQualityIndicatorViewModel> dataQualityWarningViewModels = Collections.<DataQualityIndicatorViewModel>emptyList();
            List<DataQualityIndicatorViewModel> dataQualityCertificationViewModels = Collections.<DataQualityIndicatorViewModel>emptyList();

            if (!isOmnibox) {
                contactViewModel = createContactViewModel(authenticatedUser,
                        ContentType.DATABASE, originalDatabase);
                controlledPermissionsEnabled = originalDatabase != null && originalDatabase.isControlledPermissionsEnabled();
                // The indicators fetched for both categories are split by category here.
                // Collecting to a set drops entries that are equal by the indicator's own
                // equality.
                final Collection<IDataQualityIndicator> warnings =
                        databaseIdToDataQualityIndicatorsMap.getOrDefault(databaseId, Collections.emptyList()).stream()
                                .filter(i -> IDataQualityIndicator.IndicatorCategory.QUALITY_WARNING == i.getIndicatorName().getIndicatorCategory())
                                .collect(Collectors.toSet());
                final Collection<IDataQualityIndicator> certifications =
                        databaseIdToDataQualityIndicatorsMap.getOrDefault(databaseId, Collections.emptyList()).stream()
                                .filter(i -> IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION == i.getIndicatorName().getIndicatorCategory())
                                .collect(Collectors.toSet());

                // An empty category skips the owner lookups entirely. Otherwise each indicator
                // costs one user lookup.
                dataQualityWarningViewModels = warnings.isEmpty() ? Collections.<DataQualityIndicatorViewModel>emptyList() :
                        createDataQualityIndicatorViewModels(
                                authenticatedUser,
                                databaseId,
                                userId,
                                siteId,
                                ContentType.DATABASE,
                                warnings
                        );

				dataQualityCertificationViewModels = certifications.isEmpty() ? Collections.<DataQualityIndicatorViewModel>emptyList() :
                        createDataQualityIndicatorViewModels(
                                authenticatedUser,
                                databaseId,
                                userId,
                                siteId,
								ContentType.DATABASE,
								certifications
                        );

                // The certifier comes from the active certifications. The search item, not the
                // re-read database, is passed so a failure can be logged with its type, id and
                // site.
                certifierViewModel = createCertifierViewModel(authenticatedUser, database, certifications);
            }

			Long parentProjectId = null;
            // The feature is asked again for each database. A database absent from the project map
            // keeps a null parent project id, and the project's int id is widened to long for the
            // model.
            if (m_databaseServiceFeatures.isDatabasesInProjectsPostMVPFeatureEnabled(authenticatedUser)
                    && databaseIdsToProject.containsKey(database.getId())) {
				parentProjectId = (long) databaseIdsToProject.get(database.getId()).getId();
			}

			databaseViewModels.add(new DatabaseViewModel(database, contactViewModel, dataQualityWarningViewModels, dataQualityCertificationViewModels, certifierViewModel, controlledPermissionsEnabled, graphQLId, parentProjectId));
        }
        return databaseViewModels;
    }

    /**
     * Returns the contact user of a database or table. Null comes back when the content is null,
     * the type is neither, the content has no contact id, or the lookup fails. Any lookup
     * exception, including a user the caller may not see, is logged with the Contact label and
     * gives null, so one bad contact does not stop the batch.
     */
    private UserViewModel createContactViewModel(
            final IAuthenticatedUser authenticatedUser,
            final ContentType contentType,
            final Object content
    ) {

        if (content == null) {
            return null;
        }
        final int userId = authenticatedUser.getUserId();
        int contentId, siteId;
        Integer contactId;

        // Only DATABASE and TABLE are understood. The content object is cast to the matching
        // interface, so the type passed must match the object.
        if (contentType == ContentType.DATABASE) {
            final IDatabase database = (IDatabase) content;
            contentId = database.getId();
            siteId = database.getSiteId();
            contactId = database.getContactId();
        } else if (contentType == ContentType.TABLE) {
            final ITable table = (ITable) content;
            contentId = table.getId();
            siteId = table.getSiteId();
            contactId = table.getContactId();
        } else {
            m_logger.error(
                    "Unable to get contact. Invalid contentType {}. UserId: {}. SiteId: {}",
                    contentType, userId, authenticatedUser.getSiteId()
            );
            return null;
        }

        if (contactId == null) {
            return null;
        }

        IUser contact = null;
        try {
            contact = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserBySiteAndUserId(authenticatedUser, contactId));
            // A null result is turned into a NotFoundException, so it is logged through the same
            // catch as other lookup failures.
            throwNotFoundIfNull(contact, String.valueOf(contactId));
        } catch (Exception ex) {
            logErrorInternal(ContentProperty.Contact, contentType, contentId, userId, siteId, ex);
        }

        return contact != null ? new UserViewModel(contact) : null;
    }

    /**
     * Resolves one user id, used for certifiers. As with contacts, any failure, including a null
     * result, is logged with the Certifier label and the content's type, id and site, and gives
     * null.
     */
    private UserViewModel createUserViewModel(
            final IAuthenticatedUser authenticatedUser,
            final IContentItem contentItem,
            final int userId
    ) {

        IUser certifier = null;
        try {
            certifier = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserBySiteAndUserId(authenticatedUser, userId));
            throwNotFoundIfNull(certifier, String.valueOf(userId));
        } catch (Exception ex) {
            logErrorInternal(
                    ContentProperty.Certifier,
                    contentItem.getType(),
                    contentItem.getId(),
                    authenticatedUser.getUserId(),
                    contentItem.getSiteId(),
                    ex
            );
        }
        return certifier != null ? new UserViewModel(certifier) : null;
    }

    /**
     * One model per indicator, in the collection's iteration order. Each owner is resolved
     * separately, so n indicators mean up to n user lookups.
     */
    private List<DataQualityIndicatorViewModel> createDataQualityIndicatorViewModels(
            final IAuthenticatedUser authenticatedUser,
            final int contentId,
            final int userId,
            final int siteId,
			final ContentType dataQualityContentType,
            final Collection<IDataQualityIndicator> dataQualityIndicators
    ) {
        return dataQualityIndicators.stream().map(i -> {
            final UserViewModel dataQualityOwner = createDataQualityOwnerViewModel(
                    authenticatedUser,
                    i,
                    contentId,
                    userId,
                    siteId,
					dataQualityContentType
            );
            return new DataQualityIndicatorViewModel(i, dataQualityOwner);
        }).collect(Collectors.toList());
    }

    /**
     * An indicator without a user id gets a null owner and no lookup. Only the limited-visibility
     * denial is caught and logged; other exceptions from the user service reach the caller.
     */
    private UserViewModel createDataQualityOwnerViewModel(
            final IAuthenticatedUser authenticatedUser,
            final IDataQualityIndicator indicator,
            final int contentId,
            final int userId,
            final int siteId,
			final ContentType contentType
    ) {
        IUser dataQualityOwner = null;
        if (indicator.getUserId().isPresent()) {
            try {
                dataQualityOwner = m_userService.getUserForId(authenticatedUser, indicator.getUserId().get());
            } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
                m_logger.error("Error retrieving data quality owner for {}, Id: {}, UserId: {}, Site Id: {}",
                        contentType, contentId, userId, siteId, e);
            }
        }
        return dataQualityOwner != null ? new UserViewModel(dataQualityOwner) : null;
    }

    /**
     * Same structure as the database builder, plus column models and a database section built from
     * the table's own fields. Outside omnibox mode, tables are re-read by id and their indicators
     * fetched in one call. In omnibox mode, contact, certifier, indicators and columns stay null
     * or empty.
     */
    List<TableViewModel> createTableViewModelsFromTables(
            final IAuthenticatedUser authenticatedUser,
            final List<ITable> tables,
            final List<GetTablesForCRASSByLuidsQuery.Node> tablesFromMetadataApi,
            final boolean isOmnibox
    ) {
        final Map<String, GetTablesForCRASSByLuidsQuery.Node> luidToGraphQLTableMap =
                tablesFromMetadataApi.stream().collect(Collectors.toMap(t -> t.luid(), t -> t));
        final List<TableViewModel> tableViewModels = new ArrayList<>();

        final int userId = authenticatedUser.getUserId();
        Map<Integer, ITable> idToOriginalTablesMap = new HashMap<>();
        Map<Integer, Collection<IDataQualityIndicator>> tableIdToDataQualityIndicatorsMap = new HashMap<>();
        final List<Integer> tableIds = tables.stream().map(t -> t.getId()).collect(Collectors.toList());

        if (!isOmnibox) {
            final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authenticatedUser.getSiteId());
            idToOriginalTablesMap = m_databaseService.getTablesByIds(serviceProcessUser, tableIds);
            tableIdToDataQualityIndicatorsMap = m_dataQualityService.getDataQualityIndicators(serviceProcessUser, ContentType.TABLE, tableIds,
                    Set.of(IDataQualityIndicator.IndicatorCategory.QUALITY_WARNING,
                            IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION )
            );
        }

		// A failure loading the project map is logged and leaves it empty, so table models lose
		// only their parent project ids.
		Map<Integer, IProject> tableIdsToProject = Collections.emptyMap();
        if (m_databaseServiceFeatures.isDatabasesInProjectsPostMVPFeatureEnabled(authenticatedUser)) {
			try {
				tableIdsToProject = m_projectService.getContentIdToProjectMap(authenticatedUser, ContentType.TABLE, tableIds);
			} catch (Exception e) {
				m_logger.error("Error when retrieving table ids to projects map ", e);
			}
        }

        for (ITable table: tables) {
            final int tableId = table.getId();
            final int siteId = table.getSiteId();
            final ITable originalTable = idToOriginalTablesMap.get(tableId);

            // A table missing from the re-read map is logged but still gets a model; its contact
            // is then null.
            if (!isOmnibox && originalTable == null) {
                m_logger.error(
                        "Inconsistency: table does not exist in postgres, ID: {}, UserId: {}, Site ID: {}",
                        tableId, userId, siteId);
            }

            final GetTablesForCRASSByLuidsQuery.Node tableFromMetadataApi = luidToGraphQLTableMap.get(table.getLuid());
            String graphQLId = null;
            if (tableFromMetadataApi != null) {
                graphQLId = tableFromMetadataApi.id();
            } else {
                m_logger.error(
                        "Inconsistency: no table returned from Metadata API, ID: {}, UserId: {}, Site ID: {}",
                        tableId, userId, siteId);
            }

            UserViewModel contactViewModel = null;
            UserViewModel certifierViewModel = null;
            List<DataQualityIndicatorViewModel> dataQualityWarningViewModels = Collections.<DataQualityIndicatorViewModel>emptyList();
            List<DataQualityIndicatorViewModel> dataQualityCertificationViewModels = Collections.<DataQualityIndicatorViewModel>emptyList();
            List<ColumnViewModel> columnViewModels = Collections.<ColumnViewModel>emptyList();
            if (!isOmnibox) {
                contactViewModel = createContactViewModel(authenticatedUser, ContentType.TABLE, originalTable);
                final Collection<IDataQualityIndicator> warnings =
                        tableIdToDataQualityIndicatorsMap.getOrDefault(tableId, Collections.emptyList()).stream()
                                .filter(i -> IDataQualityIndicator.IndicatorCategory.QUALITY_WARNING == i.getIndicatorName().getIndicatorCategory())
                                .collect(Collectors.toSet());
                final Collection<IDataQualityIndicator> certifications =
                        tableIdToDataQualityIndicatorsMap.getOrDefault(tableId, Collections.emptyList()).stream()
                                .filter(i -> IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION == i.getIndicatorName().getIndicatorCategory())
                                .collect(Collectors.toSet());

                dataQualityWarningViewModels = warnings.isEmpty() ? Collections.<DataQualityIndicatorViewModel>emptyList() :
                        createDataQualityIndicatorViewModels(
                                authenticatedUser,
                                tableId,
                                userId,
                                siteId,
                                ContentType.TABLE,
                                warnings
                        );

                dataQualityCertificationViewModels = certifications.isEmpty() ? Collections.<DataQualityIndicatorViewModel>emptyList() :
                        createDataQualityIndicatorViewModels(
                                authenticatedUser,
                                tableId,
                                userId,
                                siteId,
                                ContentType.TABLE,
                                certifications
                        );

                // Columns come from the search item, not the re-read table, so they are available
                // even when the re-read found nothing.
                certifierViewModel = createCertifierViewModel(authenticatedUser, table, certifications);
                columnViewModels = createColumnViewModel(table, userId);
            }

            // The database section is built from fields of the table item itself, in omnibox mode
            // too, so it needs no extra lookup.
            TableDatabaseViewModel databaseViewModel = new TableDatabaseViewModel(
                        table.getDatabaseName(),
                        table.getDatabaseType(),
                        table.getDatabaseDescription(),
                        table.getDatabaseTags(),
                        table.getHostName(),
                        table.getConnectorUrl(),
                        table.getConnectionType(),
                        table.getIsGroupedParent(),
                        table.getIsEmbedded(),
                        table.getFilePath());

			Long parentProjectId = null;
            // A table absent from the project map keeps a null parent project id, and the
            // project's int id is widened to long.
            if (m_databaseServiceFeatures.isDatabasesInProjectsPostMVPFeatureEnabled(authenticatedUser)
					&& tableIdsToProject.containsKey(table.getId())) {
				parentProjectId = (long) tableIdsToProject.get(table.getId()).getId();
			}
			tableViewModels.add(new TableViewModel(table, databaseViewModel, columnViewModels, contactViewModel, dataQualityWarningViewModels, dataQualityCertificationViewModels, certifierViewModel, graphQLId, parentProjectId));
        }
        return tableViewModels;
    }

    /**
     * Picks the user id of an active certification that has one and resolves it. With no such
     * certification the result is null. With several, findAny fixes no particular choice among
     * them.
     */
    private UserViewModel createCertifierViewModel(
            final IAuthenticatedUser user,
            final IContentItem contentItem,
            final Collection<IDataQualityIndicator> certifications
    ) {
        final Optional<Integer> certifierId = certifications.stream()
                .filter(IDataQualityIndicator::getIsActive)
                .map(IDataQualityIndicator::getUserId)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findAny();

        return certifierId.map(id -> createUserViewModel(user, contentItem, id)).orElse(null);
    }

    /**
     * Pairs column names with descriptions by position. When there are no descriptions at all,
     * each column gets a null one; for example, names [a, b] give (a, null) and (b, null). Any
     * other count mismatch, such as 3 names and 2 descriptions, is logged with the Columns label
     * and gives an empty list.
     */
    private List<ColumnViewModel> createColumnViewModel(
            final ITable table,
            final int userId
    ) {

        final int tableId = table.getId();
        final int siteId = table.getSiteId();
        // Both counts are read before the try block, so a failure while reading them reaches the
        // caller instead of being logged here.
        final int columnNamesCnt = table.getColumnNames().size();
        final int columnDescriptionsCnt = table.getColumnDescriptions().size();
        final List<ColumnViewModel> columnViewModels = new ArrayList<>();
        try {
            if (columnNamesCnt != columnDescriptionsCnt && columnDescriptionsCnt != 0) {
                throw new IllegalArgumentException(String.format("Column names and descriptions counts don't match. Table ID: %d Site ID: %d", tableId, siteId));
            }
            for (int i = 0; i < table.getColumnNames().size(); i++) {
                final String columnName = table.getColumnNames().get(i);
                // Descriptions are read only when the counts are equal, which the check above
                // guarantees whenever there is at least one description.
                final String columnDescription = columnDescriptionsCnt == 0 ? null : table.getColumnDescriptions().get(i);
                columnViewModels.add(new ColumnViewModel(columnName, columnDescription));
            }
        } catch (Exception ex) {
            logErrorInternal(
                    ContentProperty.Columns,
                    ContentType.TABLE,
                    tableId,
                    userId,
                    siteId,
                    ex
            );
            return Collections.emptyList();
        }

        return columnViewModels;
    }


	/**
	 * Builds one workbook model per workbook, in input order. Parent projects for all workbooks
	 * are fetched in one call as the given user. The usage map is checked up front and must be
	 * non-null; a workbook without an entry gets null usage info. defaultViews must also be
	 * non-null, since it is read for every workbook.
	 */
	List<WorkbookViewModel> createWorkbookViewModelsFromWorkbooks(
			final IAuthenticatedUser user, final List<IWorkbook> workbooks, final String sitePrefix,
			final Map<Integer, IView> defaultViews,
			final Map<Integer, WorkbookUsageInfoViewModel> usageInfoViewModels) {
		// Preconditions.checkNotNull throws NullPointerException with this message when the map is
		// null.
		Preconditions.checkNotNull(usageInfoViewModels, "use an empty map instead of null");
		final List<WorkbookViewModel> workbookViewModels = new ArrayList<>();
		final List<Integer> workbookIds = workbooks.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());
		final Map<Integer, IProject> workbookIdToProjectMap = m_projectService.getContentIdToProjectMap(user, ContentType.WORKBOOK, workbookIds);
		for (final IWorkbook workbook : workbooks) {
			boolean hasAlert = UtilMethods.workbookHasAlertAndIsVisibleToUser(m_logger, user, workbook, m_app);
			final IView workbookDefaultView = defaultViews.get(workbook.getId());
			// The thumbnail id is the default view's when one is given. Otherwise it is the
			// workbook's update time in milliseconds as text; for example, an update at epoch
			// millisecond 1000 gives "1000".
			String thumbnailId = workbookDefaultView != null ? workbookDefaultView.getThumbnailId() : String.valueOf(workbook.getUpdatedAt().getTime());
			final IProject project = workbookIdToProjectMap.get(workbook.getId());
			// A workbook with no project in the map gets a null project id.
			workbookViewModels.add(new WorkbookViewModel(workbook, sitePrefix, hasAlert, thumbnailId, (project == null) ? null : project.getId(), usageInfoViewModels.get(workbook.getId())));
		}
		return workbookViewModels;
	}

	/**
	 * Builds one metric model per metric, in input order. Each parent project is looked up
	 * separately as the service process user of the caller's site, so n metrics mean n project
	 * calls. The connected view path is used when the map has an entry for the metric, otherwise
	 * null.
	 */
	List<MetricViewModel> createMetricViewModelsFromMetrics(
			final IAuthenticatedUser user, final List<IMetric> metrics,
			final Map<Integer, ConnectedViewViewModel> metricIdToConnectedViewModel) {
		// The service process user is fetched once, before the loop, and reused for every metric.
		final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
		final List<MetricViewModel> metricViewModels = new ArrayList<>();
		for (final IMetric metric : metrics) {
			final IProject project = m_projectService.getParentProjectForContentItem(serviceUser, metric);
			final Integer projectId = project != null ? project.getId() : null;
			if (metricIdToConnectedViewModel.containsKey(metric.getId())) {
				metricViewModels.add(new MetricViewModel(metric, metricIdToConnectedViewModel.get(metric.getId()).getPath(), projectId));
			} else {
				metricViewModels.add(new MetricViewModel(metric, null, projectId));
			}
		}
		return metricViewModels;
	}

	List<FlowViewModel> createFlowViewModelsFromFlows(
			final IAuthenticatedUser user, final List<IFlow> flows) {
		// Flow models come entirely from the factory built in the constructor.
		return m_flowViewModelFactory.createFlowViewModelsFromFlows(user, flows);
	}

	/**
	 * Null for published datasources and for embedded connections whose parent type is not exactly
	 * "Workbook"; the comparison is case-sensitive.
	 */
	Integer getParentWorkbookIdForEmbeddedConnection(final IUnifiedDataConnection dataConnection) {
		return (!dataConnection.isPublishedDatasource() && "Workbook".equals(dataConnection.getParentType())) ? dataConnection.getParentId() : null;
	}

	/**
	 * Maps each favorite id to the id the client should target. Datasource favorites are
	 * translated from their target id to a unified connection id in one batched call. If several
	 * connections come back, the collection iterator's first is used; if none, the value is null.
	 * Every other favorite keeps its own target id.
	 */
	Map<Integer, Integer> getFavoriteIdToClientTargetId(final PageOfItems<IFavorite> favoritesPage) {
		final Set<Integer> publishedDatasourceIds = Sets.newHashSet();

		publishedDatasourceIds.addAll(favoritesPage.itemsInPage.stream()
				.filter(favorite -> favorite.getType() == ContentType.DATASOURCE)
				.map(IFavorite::getTargetId)
				.collect(Collectors.toList()));
		// One lookup for all datasource favorites on the page, made as the service process user.
		final Map<Integer, Collection<Integer>> publishedIdsToUnifiedDataConnectionIds = m_dataConnectionService.getPublishedDatasourceIdToUnifiedDataConnectionIdMap(m_authorizationService.getAuthenticatedServiceProcessUser(), publishedDatasourceIds);
		Collection<Integer> unifiedDataConnectionIds = null;
		Integer unifiedDataConnectionId = null;
		final Map<Integer, Integer> favoriteIdToTargetId = Maps.newHashMap();
		for (final IFavorite favorite : favoritesPage.itemsInPage) {
			if (favorite.getType() == ContentType.DATASOURCE) {
				unifiedDataConnectionIds = publishedIdsToUnifiedDataConnectionIds.get(favorite.getTargetId());
				unifiedDataConnectionId = unifiedDataConnectionIds == null
						? null
						: unifiedDataConnectionIds.iterator().next();
				favoriteIdToTargetId.put(favorite.getId(), unifiedDataConnectionId);
			} else {
				favoriteIdToTargetId.put(favorite.getId(), favorite.getTargetId());
			}
		}
		return favoriteIdToTargetId;
	}

	/**
	 * When the filter has a recently-used clause, it is rewritten into an id-in clause holding the
	 * user's recently used object ids of that type. Otherwise the params come back unchanged.
	 */
	FilterParams rewriteFilterParamsRecentlyUsedFilter(final IAuthenticatedUser user, FilterParams filterParams,
			final ContentType contentType) {
		final FilterClause recentlyUsedFilterClause = ObjectMapper.getRecentlyUsedFilterClause(filterParams);
		if (recentlyUsedFilterClause != null) {
			final List<Integer> recentObjectIds = m_usageService.getRecentlyUsedObjIds(user.getUserId(), contentType);
			filterParams = ObjectMapper.rewriteFilterClauseWithIdsInClause(recentObjectIds, recentlyUsedFilterClause,
					filterParams);
		}
		return filterParams;
	}

	/**
	 * When the filter has an is-favorited clause, it is rewritten into an id-in clause of the
	 * user's favorites of that type. For DATASOURCE, the favorited target ids go through the
	 * published-to-unified lookup and are replaced by the first connection id of each. Datasources
	 * with no connection id are left out.
	 */
	public FilterParams rewriteFilterParamsIsFavoritesFilter(final IAuthenticatedUser user, FilterParams filterParams,
			final ContentType contentType) {
		final FilterClause favoritesFilterClause = ObjectMapper.getIsFavoritedFilterClause(filterParams);
		if (favoritesFilterClause != null) {
			final List<Integer> favoritedObjectIds = m_favoritesService.getTargetIdsByUserAndType(user, contentType)
					.stream().collect(Collectors.toList());
			if (contentType == ContentType.DATASOURCE) {
				final Map<Integer, Collection<Integer>> publishedIdsToUnifiedDataConnectionIds = m_dataConnectionService
						.getPublishedDatasourceIdToUnifiedDataConnectionIdMap(
								m_authorizationService.getAuthenticatedServiceProcessUser(), favoritedObjectIds);
				final List<Integer> unifiedDataConnectionIds = new ArrayList<>();
				for (final Collection<Integer> ids : publishedIdsToUnifiedDataConnectionIds.values()) {
					if (ids != null && !ids.isEmpty()) {
						final Integer unifiedDataConnectionId = ids.iterator().next();
						if (unifiedDataConnectionId != null) {
							unifiedDataConnectionIds.add(unifiedDataConnectionId);
						}
					}
				}
				filterParams = ObjectMapper.rewriteFilterClauseWithIdsInClause(unifiedDataConnectionIds,
						favoritesFilterClause, filterParams);
			} else {
				filterParams = ObjectMapper.rewriteFilterClauseWithIdsInClause(favoritedObjectIds,
						favoritesFilterClause, filterParams);
			}
		}
		return filterParams;
	}

	/**
	 * Null params, null clauses and OR-combined params are returned as given. Otherwise the
	 * clauses pass through each datasource translator in turn, and a new params object is built
	 * from the final list.
	 */
	com.elverel.domain.FilterParams translateDatasourceFilterParams(final com.elverel.domain.FilterParams filterParams) {
		if (filterParams == null || filterParams.clauses == null) {
			return filterParams;
		}

		if (!filterParams.operatorAnd) {
			// Only AND-combined clauses are translated
			return filterParams;
		}

		List<com.elverel.domain.FilterClause> newFilterClauses = filterParams.clauses;
		for (final IFilterTranslator translator : S_DATASOURCE_FILTER_TRANSLATORS) {
			newFilterClauses = translator.translate(newFilterClauses);
		}

		return new com.elverel.domain.FilterParams(newFilterClauses);
	}

	/**
	 * Appends the clauses for one extractStatus value. Three switches run in sequence, so one
	 * value may add up to three clauses: a live or extract split, then the encryption state, then
	 * whether extracts must exist. An unknown value throws IllegalArgumentException from the first
	 * switch, before anything is added. For example, "unencryptedExtracts" without the flag adds
	 * state Unencrypted and HAS_EXTRACTS true; with the flag, HAS_ENCRYPTABLE_EXTRACTS true and
	 * state Unencrypted.
	 */
	private static void addExtractStatusFilters(
			final List<com.elverel.domain.FilterClause> clauses, // Out param
			final String extractStatus,
			final Boolean includeLiveToDataEngineValue
	) {
		// With no status, nothing is added, so an includeLiveToDataEngine clause on its own is
		// dropped with no effect.
		if (Strings.isNullOrEmpty(extractStatus)) {
			return;
		}

		// A null flag counts as false.
		final boolean includeLiveToDataEngine = Boolean.TRUE.equals(includeLiveToDataEngineValue);

		switch (extractStatus) {
			case "allExtracts":
			case "unencryptedExtracts":
			case "encryptedExtracts":
			case "currentlyEncrypting":
			case "currentlyDecrypting":
				break;

			// "live" adds HAS_EXTRACTS false and nothing in the later switches; the flag has no
			// effect on it.
			case "live":
				clauses.add(new com.elverel.domain.FilterClause(
						PublicField.HAS_EXTRACTS.getName(),
						com.elverel.domain.FilterClause.Operator.EQUALS,
						"false"));
				break;

			default:
				throw new IllegalArgumentException("unsupported value '" + extractStatus + "'");
		}

		// Encryption state step. "allExtracts" with the flag adds only HAS_ENCRYPTABLE_EXTRACTS
		// true. The encrypted and in-progress values add their state clause whatever the flag.
		switch (extractStatus) {
			case "allExtracts":
				if (includeLiveToDataEngine) {
					clauses.add(new com.elverel.domain.FilterClause(
							PublicField.HAS_ENCRYPTABLE_EXTRACTS.getName(),
							com.elverel.domain.FilterClause.Operator.EQUALS,
							"true"));
				}
				break;

			case "unencryptedExtracts":
				if (includeLiveToDataEngine) {
					clauses.add(new com.elverel.domain.FilterClause(
							PublicField.HAS_ENCRYPTABLE_EXTRACTS.getName(),
							com.elverel.domain.FilterClause.Operator.EQUALS,
							"true"));
				}
				clauses.add(new com.elverel.domain.FilterClause(
						PublicField.EXTRACT_ENCRYPTION_STATE.getName(),
						com.elverel.domain.FilterClause.Operator.EQUALS,
						String.valueOf(ExtractEncryptionState.Unencrypted.value())));
				break;

			case "encryptedExtracts":
				// "encryptedExtracts" matches either the Encrypted or the PendingRekey state, sent
				// as an IN clause of their numeric values as text.
				clauses.add(new com.elverel.domain.FilterClause(
						PublicField.EXTRACT_ENCRYPTION_STATE.getName(),
						com.elverel.domain.FilterClause.Operator.IN,
						Lists.newArrayList(
								String.valueOf(ExtractEncryptionState.Encrypted.value()),
								String.valueOf(ExtractEncryptionState.PendingRekey.value()))));
				break;

			case "currentlyEncrypting":
				clauses.add(new com.elverel.domain.FilterClause(
						PublicField.EXTRACT_ENCRYPTION_STATE.getName(),
						com.elverel.domain.FilterClause.Operator.EQUALS,
						String.valueOf(ExtractEncryptionState.PendingEncryption.value())));
				break;

			case "currentlyDecrypting":
				clauses.add(new com.elverel.domain.FilterClause(
						PublicField.EXTRACT_ENCRYPTION_STATE.getName(),
						com.elverel.domain.FilterClause.Operator.EQUALS,
						String.valueOf(ExtractEncryptionState.PendingDecryption.value())));
				break;

			case "live":
				break;

			default:
				throw new IllegalArgumentException("unsupported value '" + extractStatus + "'");
		}

		// Without the flag, every extract value also requires HAS_EXTRACTS true. With it, no such
		// clause is added; for example, "encryptedExtracts" with the flag adds only the state
		// clause.
		switch (extractStatus) {
			case "allExtracts":
			case "unencryptedExtracts":
			case "encryptedExtracts":
			case "currentlyEncrypting":
			case "currentlyDecrypting":
				if (!includeLiveToDataEngine) {
					clauses.add(new com.elverel.domain.FilterClause(
							PublicField.HAS_EXTRACTS.getName(),
							com.elverel.domain.FilterClause.Operator.EQUALS,
							"true"));
				}
				break;

			case "live":
				break;

			default:
				throw new IllegalArgumentException("unsupported value '" + extractStatus + "'");
		}
	}

	/**
	 * Removes the extractStatus and includeLiveToDataEngine clauses, keeps all others in order,
	 * then appends the generated clauses. Both fields accept only EQUALS. If a field appears more
	 * than once, the last value wins. The flag is true only for the exact text "true".
	 */
	private static List<com.elverel.domain.FilterClause> translateExtractStatusFilter(final List<com.elverel.domain.FilterClause> clauses /* in */) {
		String extractStatus = null;
		Boolean includeLiveToDataEngine = null;
		final String extractStatusField = "extractStatus";
		final String includeLiveField = "includeLiveToDataEngine";

		// When neither field is present, the input list itself is returned, not a copy.
		if (clauses.stream().noneMatch(clause -> extractStatusField.equals(clause.fieldShortName) || includeLiveField.equals(clause.fieldShortName))) {
			// Fast escape path if no clause blocks are involved
			return clauses;
		}

		final List<com.elverel.domain.FilterClause> newClauses = new ArrayList<>();
		for (final com.elverel.domain.FilterClause clause : clauses) {
			if (extractStatusField.equals(clause.fieldShortName)) {
				if (clause.operator != com.elverel.domain.FilterClause.Operator.EQUALS) {
					throw new IllegalArgumentException(
							String.format(
									"invalid operator for field %s: %s, only EQUALS is supported",
									clause.fieldShortName, clause.operator));
				}
				extractStatus = clause.value;
			} else if (includeLiveField.equals(clause.fieldShortName)) {
				if (clause.operator != com.elverel.domain.FilterClause.Operator.EQUALS) {
					throw new IllegalArgumentException(
							String.format(
									"invalid operator for field %s: %s, only EQUALS is supported",
									clause.fieldShortName, clause.operator));
				}
				includeLiveToDataEngine = clause.value.equals("true");
			} else {
				newClauses.add(clause);
			}
		}
		// Generated clauses go at the end of the list, after every clause that was kept.
		addExtractStatusFilters(newClauses, extractStatus, includeLiveToDataEngine);

		return newClauses;
	}

	/**
	 * Null params, null clauses and OR-combined params are returned as given. Otherwise the
	 * clauses pass through each workbook translator in turn, and a new params object is built from
	 * the result.
	 */
	com.elverel.domain.FilterParams translateWorkbookFilterParams(final com.elverel.domain.FilterParams filterParams) {
		if (filterParams == null || filterParams.clauses == null) {
			return filterParams;
		}

		if (!filterParams.operatorAnd) {
			// Only AND-combined clauses are translated
			return filterParams;
		}

		List<com.elverel.domain.FilterClause> newFilterClauses = filterParams.clauses;
		for (final IFilterTranslator translator : S_WORKBOOK_FILTER_TRANSLATORS) {
			newFilterClauses = translator.translate(newFilterClauses);
		}

		return new com.elverel.domain.FilterParams(newFilterClauses);
	}


	/**
	 * Appends the clauses for one workbookConnFilter value, in three sequential switches like the
	 * datasource version. "published" adds HAS_PUBLISHED_DATASOURCE true, and "live" adds
	 * HAS_LIVE_CONNECTION true. Extract values add their encryption state ("allExtracts" adds
	 * none), then HAS_ENCRYPTABLE_EXTRACTS true with the flag or HAS_EXTRACTS true without. For
	 * example, "allExtracts" without the flag gives the single clause HAS_EXTRACTS true.
	 */
	private static void addWorkbookConnectionFilters(
			final List<com.elverel.domain.FilterClause> clauses, // Out param
			final String workbookConnFilterOption,
			final Boolean includeLiveToDataEngineValue
	) {
		// With no option, nothing is added, and a lone flag clause is dropped.
		if (Strings.isNullOrEmpty(workbookConnFilterOption)) {
			return;
		}

		// A null flag counts as false.
		final boolean includeLiveToDataEngine = Boolean.TRUE.equals(includeLiveToDataEngineValue);

		switch (workbookConnFilterOption) {
			case "allExtracts":
			case "unencryptedExtracts":
			case "encryptedExtracts":
			case "currentlyEncrypting":
			case "currentlyDecrypting":
				break;

			case "published":
				clauses.add(new com.elverel.domain.FilterClause(
						PublicField.HAS_PUBLISHED_DATASOURCE.getName(),
						com.elverel.domain.FilterClause.Operator.EQUALS,
						"true"));
				break;

			case "live":
				clauses.add(new com.elverel.domain.FilterClause(
						PublicField.HAS_LIVE_CONNECTION.getName(),
						com.elverel.domain.FilterClause.Operator.EQUALS,
						"true"));
				break;

			default:
				throw new IllegalArgumentException("unsupported value '" + workbookConnFilterOption + "'");
		}

		switch (workbookConnFilterOption) {
			case "allExtracts":
				break;

			case "unencryptedExtracts":
				clauses.add(new com.elverel.domain.FilterClause(
						PublicField.EXTRACT_ENCRYPTION_STATE.getName(),
						com.elverel.domain.FilterClause.Operator.EQUALS,
						String.valueOf(ExtractEncryptionState.Unencrypted.value())));
				break;

			case "encryptedExtracts":
				clauses.add(new com.elverel.domain.FilterClause(
						PublicField.EXTRACT_ENCRYPTION_STATE.getName(),
						com.elverel.domain.FilterClause.Operator.IN,
						Lists.newArrayList(
								String.valueOf(ExtractEncryptionState.Encrypted.value()),
								String.valueOf(ExtractEncryptionState.PendingRekey.value()))));
				break;

			case "currentlyEncrypting":
				clauses.add(new com.elverel.domain.FilterClause(
						PublicField.EXTRACT_ENCRYPTION_STATE.getName(),
						com.elverel.domain.FilterClause.Operator.EQUALS,
						String.valueOf(ExtractEncryptionState.PendingEncryption.value())));
				break;

			case "currentlyDecrypting":
				clauses.add(new com.elverel.domain.FilterClause(
						PublicField.EXTRACT_ENCRYPTION_STATE.getName(),
						com.elverel.domain.FilterClause.Operator.EQUALS,
						String.valueOf(ExtractEncryptionState.PendingDecryption.value())));
				break;

			case "live":
			case "published":
				break;

			default:
				throw new IllegalArgumentException("unsupported value '" + workbookConnFilterOption + "'");
		}

		// Unlike the datasource version, every extract value here gets exactly one of the two
		// existence clauses, chosen by the flag.
		switch (workbookConnFilterOption) {
			case "allExtracts":
			case "unencryptedExtracts":
			case "encryptedExtracts":
			case "currentlyEncrypting":
			case "currentlyDecrypting":
				if (includeLiveToDataEngine) {
					clauses.add(new com.elverel.domain.FilterClause(
							PublicField.HAS_ENCRYPTABLE_EXTRACTS.getName(),
							com.elverel.domain.FilterClause.Operator.EQUALS,
							"true"));
				} else {
					clauses.add(new com.elverel.domain.FilterClause(
							PublicField.HAS_EXTRACTS.getName(),
							com.elverel.domain.FilterClause.Operator.EQUALS,
							"true"));
				}
				break;

			case "live":
			case "published":
				break;

			default:
				throw new IllegalArgumentException("unsupported value '" + workbookConnFilterOption + "'");
		}
	}

	/**
	 * Removes the workbookConnFilter and includeLiveToDataEngine clauses, keeps the others in
	 * order, and appends the generated clauses. Both fields accept only EQUALS, the last
	 * occurrence of a field wins, and the flag is true only for the exact text "true".
	 */
	private static List<com.elverel.domain.FilterClause> translateWorkbookDatasourceFilter(final List<com.elverel.domain.FilterClause> clauses /* in */) {
		String workbookConnFilterOption = null;
		Boolean includeLiveToDataEngine = null;
		final String workbookConnFilterField = "workbookConnFilter";
		final String includeLiveField = "includeLiveToDataEngine";


		// When neither field is present, the input list itself is returned.
		if (clauses.stream().noneMatch(clause -> workbookConnFilterField.equals(clause.fieldShortName) || includeLiveField.equals(clause.fieldShortName))) {
			// Fast escape path if no clause blocks are involved
			return clauses;
		}

		final List<com.elverel.domain.FilterClause> newClauses = new ArrayList<>();
		for (final com.elverel.domain.FilterClause clause : clauses) {
			if (workbookConnFilterField.equals(clause.fieldShortName)) {
				if (clause.operator != com.elverel.domain.FilterClause.Operator.EQUALS) {
					throw new IllegalArgumentException(
							String.format(
									"invalid operator for field %s: %s, only EQUALS is supported",
									clause.fieldShortName, clause.operator));
				}
				workbookConnFilterOption = clause.value;
			} else if (includeLiveField.equals(clause.fieldShortName)) {
				if (clause.operator != com.elverel.domain.FilterClause.Operator.EQUALS) {
					throw new IllegalArgumentException(
							String.format(
									"invalid operator for field %s: %s, only EQUALS is supported",
									clause.fieldShortName, clause.operator));
				}
				includeLiveToDataEngine = clause.value.equals("true");
			} else {
				newClauses.add(clause);
			}
		}
		addWorkbookConnectionFilters(newClauses, workbookConnFilterOption, includeLiveToDataEngine);

		return newClauses;
	}


	/**
	 * Passes the key id, ciphertext and delete flag to the session service. A MissingDataException
	 * from it is reported to the client as an invalid parameter with the
	 * ENCRYPTION_TOKEN_NOT_FOUND code; other exceptions pass through.
	 */
	String decrypt(final String encryptedKeyId, final String encrypted, final boolean deleteTokenAtEnd) {
		try {
			return m_sessionService.decrypt(encryptedKeyId, encrypted, deleteTokenAtEnd);
		} catch (final MissingDataException ex) {
			throw new InvalidParameterException(CommonErrorCode.ENCRYPTION_TOKEN_NOT_FOUND, "Unknown or wrong keyId");
		}
	}

	/**
	 * Builds keychain attributes from the given credentials, decrypting the password with the
	 * session key identified by encryptedPasswordKeyId.
	 */
	KeychainAttributes createKeychainAttributes(final KeychainViewModel credentials,
			final String encryptedPasswordKeyId) {
		// The connection field arrives as a JSON object string and is read into a string map.
		final Map<String, String> connection = WebClientAppUtils.readMapFromJsonString(credentials.connection);
		String decryptedPassword = null;
		final String encryptedPassword = credentials.encryptedPassword;
		// A null or empty encrypted password leaves the password null and makes no decrypt call.
		// The false flag is passed so the token is not marked for deletion.
		if (encryptedPassword != null && !encryptedPassword.isEmpty()) {
			decryptedPassword = decrypt(encryptedPasswordKeyId, encryptedPassword, false);
		}

		// A null embedCredentials counts as false.
		final KeychainAttributes keychainAttributes = new KeychainAttributes(connection, credentials.username,
				decryptedPassword, credentials.authenticationMode, credentials.oAuthKeyId,
				credentials.embedCredentials == null ? false : credentials.embedCredentials.booleanValue());
		return keychainAttributes;
	}

	/**
	 * Builds the prompt data for a connection that failed authentication from the exception's
	 * connection attributes. It reads the authentication, class, server, dbname and port
	 * attributes. OAuth connections get only keychain, class and display name; others also get
	 * allowed modes, server, dbname and port. Any exception while building is wrapped in
	 * InternalServerErrorException.
	 */
	DataConnectionAuthenticationInfoViewModel buildFailedConnections(
			final ConnectionAuthenticationException authException, final LocalizationInfo localizationInfo) {
		try {
			final DataConnectionAuthenticationInfoViewModel viewModel = new DataConnectionAuthenticationInfoViewModel();

			final Map<String, String> connectionAttributes = authException.getConnectionAttributes();
			final String authMode = connectionAttributes.get("authentication");
			viewModel.keychain = new KeychainViewModel();
			viewModel.keychain.username = authException.getDefaultUsername();
			viewModel.keychain.authenticationMode = authMode;
			// All attributes are written back as a JSON string, so the client can return them
			// unchanged when it retries with credentials.
			viewModel.keychain.connection = WebClientAppUtils.writeMapIntoJsonString(connectionAttributes);

			final String dbClass = connectionAttributes.get("class");
			viewModel.connectionClass = dbClass;

			// The display name is localized with the language code of the request.
			viewModel.connectionClassDisplayName = m_dataConnectionService.getFriendlyConnectionTypeName(dbClass,
					localizationInfo.getLanguageCode());

			if (authException.isOAuthConnection()) {
				viewModel.isOAuth = true;
			} else {
				viewModel.isOAuth = false;

				final Map<String, String> allowedAuthenticationModes = m_dataConnectionService
						.getAllowedAuthenticationModes(dbClass, authMode);

				// Each map entry becomes one allowed mode, with the key as the mode and the value
				// as its display name, in the map's iteration order.
				viewModel.allowedAuthenticationModes = allowedAuthenticationModes.entrySet().stream()
						.map(entry -> {
							final AllowedAuthenticationModeViewModel allowedMode = new AllowedAuthenticationModeViewModel();
							allowedMode.mode = entry.getKey();
							allowedMode.modeFriendlyName = entry.getValue();
							return allowedMode;
						})
						.collect(Collectors.toList());

				viewModel.server = connectionAttributes.get("server");
				viewModel.dbname = connectionAttributes.get("dbname");
				viewModel.port = connectionAttributes.get("port");
			}
			return viewModel;
		} catch (final Exception ex) {
			throw new InternalServerErrorException("buildDataConnectionAuthenticationInfoViewModel", ex);
		}
	}

	/**
	 * The exception is passed after all five placeholders, so SLF4J logs it with its stack trace
	 * rather than as a placeholder value.
	 */
	private void logErrorInternal(
			final ContentProperty propertyName,
			final ContentType contentType,
			final int contentId,
			final int userId,
			final int siteId,
			final Exception ex
	) {
		m_logger.error(
				"Error retrieving {}, {}, Id: {}, UserId: {}, Site Id: {}",
				propertyName, contentType, contentId, userId, siteId, ex);
	}

	/**
	 * Turns a missing user into a NotFoundException with SITE_USER_NOT_FOUND. The builders in this
	 * class catch it and log it.
	 */
	private void throwNotFoundIfNull(final IUser user, final String id) {
		if (user == null) {
			throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
					"User with id " + id + " could not be found.");
		}
	}

    /**
     * @param wbRevision current workbook revision
     * @return the extractDraftId or null if extractDraftId not found
     */
	public Integer findExtractDraftId(final int userId, final int workbookId, final String wbRevision) {
		// Returns the id of the user's extract draft for this workbook and revision, or null when
		// the service finds none.
		final IExtractOperation op = m_extractOperationService.findExtractDraftForUser(userId, workbookId, wbRevision);
		return op == null ? null : op.getId();
	}


	/**
	 * Maps to the container service's own enum. VIRTUALCONNECTION becomes PUBLISHEDCONNECTION; the
	 * other listed names match one to one. Any other type throws InvalidParameterException.
	 */
	private com.elverel.domain.containerservice.ContentType getContainerServiceContentType(final ContentType contentType) {
		switch (contentType) {
			case WORKBOOK:
				return com.elverel.domain.containerservice.ContentType.WORKBOOK;
			case DATAROLE:
				return com.elverel.domain.containerservice.ContentType.DATAROLE;
			case FLOW:
				return com.elverel.domain.containerservice.ContentType.FLOW;
			case LENS:
				return com.elverel.domain.containerservice.ContentType.LENS;
			case METRIC:
				return com.elverel.domain.containerservice.ContentType.METRIC;
            case DATABASE:
                return com.elverel.domain.containerservice.ContentType.DATABASE;
			case TABLE:
				return com.elverel.domain.containerservice.ContentType.TABLE;
			case VIRTUALCONNECTION:
				return com.elverel.domain.containerservice.ContentType.PUBLISHEDCONNECTION;
			case VIEW:
				return com.elverel.domain.containerservice.ContentType.VIEW;
			case COLUMN:
				return com.elverel.domain.containerservice.ContentType.COLUMN;
			case DATASOURCE:
				return com.elverel.domain.containerservice.ContentType.DATASOURCE;
			case PROJECT:
				return com.elverel.domain.containerservice.ContentType.PROJECT;
			default:
				throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "invalid content type");
		}
	}

	/**
	 * The parent type is compared exactly and case-sensitively against three strings. Anything
	 * else throws InternalServerErrorException, which stops the whole grouping call.
	 */
	private ContentType getContentTypeForUnifiedDataConnection(final IUnifiedDataConnection unifiedDataConnection) {
		if (unifiedDataConnection.getParentType().equals("Datasource")) {
			return ContentType.DATASOURCE;
		} else if (unifiedDataConnection.getParentType().equals("Flow")) {
			return ContentType.FLOW;
		} else if (unifiedDataConnection.getParentType().equals("Workbook")) {
			return ContentType.WORKBOOK;
		}
		throw new InternalServerErrorException("Unsupported content type");
	}

	/**
	 * Fetches parent items as the service process user of the caller's site. Only datasource, flow
	 * and workbook are supported, the three types getContentTypeForUnifiedDataConnection returns.
	 * Datasource and workbook results are copied into lists; the flow result is returned as it
	 * comes.
	 */
	private List<? extends IContentItem> getContentItemsForContentTypeAndContentIds(final IAuthenticatedUser authUser, final ContentType contentType, final Set<Integer> contentIds) {
		final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
		if (contentType == ContentType.DATASOURCE) {
			return new ArrayList<>(m_datasourceService.getDatasourcesForIds(serviceProcessUser, contentIds));
		} else if (contentType == ContentType.FLOW) {
			return m_flowService.getFlowsForIds(serviceProcessUser, contentIds);
		} else if (contentType == ContentType.WORKBOOK) {
			return new ArrayList<>(m_workbookService.getWorkbooksForIds(serviceProcessUser, contentIds));
		}

		throw new InternalServerErrorException("Unsupported content type");
	}

	/**
	 * Applies the action to each id, given as text and parsed to an integer first. A failure for
	 * one id, including an id that is no integer, is recorded against that id and the rest still
	 * run.
	 */
	public static BatchedVoidActionResultViewModel runForEachInteger(final List<String> ids,
			final IWebClientOnIdActionDelegate action) {
		// Forwards to ForEachTargetById.execute, with the action and ids given in that helper's
		// argument order.
		return ForEachTargetById.execute(action, ids);
	}

	/**
	 * Like runForEachInteger for versioned ids such as "12-3", which the action parses itself.
	 */
	public static BatchedVoidActionResultViewModel runForEachIntegerVersionedId(final List<String> ids,
			final IWebClientActionDelegate<String> action) {
		// Uses execute2, whose delegate takes each id as a String.
		return ForEachTargetById.execute2(action, ids);
	}

	/**
	 * Parses the id given as text and applies the function to it. An id that is no integer is
	 * rejected as an invalid parameter before the function runs.
	 */
	public static <T> T runForInteger(final String id, final Function<Integer, T> action) {
		// The parsed value goes straight to the action, and whatever the action returns or throws
		// reaches the caller unchanged.
		return action.apply(UtilMethods.fromString(id));
	}
}
