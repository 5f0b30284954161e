/*
 * Builds the REST response for a user's favorites. createFavoritesResponse settles the field list
 * once and passes each favorite through createFavoriteModel. That method copies the favorite's own
 * properties and then attaches one typed model for the favorite's target. Every lookup comes from
 * maps the caller fills beforehand, keyed by favorite, owner, project, workbook or metric id, so
 * nothing is fetched here. The API version chooses between full models (3.2 and later, or 3.10 for
 * collections) and bare references. A feature flag chooses whether projects come from a
 * content-type-keyed map or from legacy parent project ids.
 */
package com.elverel.api.rest.content;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.collections.CollectionsViewModelObjectFactory;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.metrics.util.MetricsViewModelObjectFactory;
import com.elverel.api.rest.util.PropertiesMapper;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiSupportedFields;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.CollectionType;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.api.rest.viewmodels.FavoriteListType;
import com.elverel.api.rest.viewmodels.FavoriteType;
import com.elverel.api.rest.viewmodels.FlowType;
import com.elverel.api.rest.viewmodels.MetricType;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.ViewType;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.domain.collections.ICollection;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IUser;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class FavoritesViewModels {

	/**
	 * Gathers one FavoriteType per favorite into the response's favorite list, all built with the
	 * same resolved field list and the same lookup maps.
	 */
	public static TsResponse createFavoritesResponse(RestApiVersion apiVersion, List<IFavorite> favorites,
                 Map<Integer, IContentItem> favoriteIdToTargetItem,
                 Map<Integer, IUser> ownerIdToOwner,
                 Map<Integer, IProject> parentProjectsById,
                 Map<Integer, IWorkbook> containingWorkbooksById,
                 Map<Integer, Collection<Integer>> publishedDSIdToUnifiedDSID,
                 Map<Integer, IView> workbookIdToDefaultView,
                 Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>>
                     dataAccelerationStatuses,
                 Map<Integer, IView> underlyingViewsByMetricId,
                 RestApiFieldsList fieldsList,
                 IUrlBuilder urlBuilder,
                 IAppConfig appConfig,
                 ISite site,
                 Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap,
                 Map<Integer, IContainer> workbookIdsToContainers,
                 boolean isRefactorProjectFeatureFlagOn,
                 boolean isPersonalSpaceFFEnabled) {
		TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();

		// A null field list falls back to the default fields for this API version and the Favorite
		// resource type. Every favorite in the response then uses that one list.
		RestApiFieldsList finalFieldsList =
			(fieldsList == null) ? new RestApiFieldsList(RestApiSupportedFields.getDefaultFields(apiVersion, RestApiResourceType.Favorite)) : fieldsList;

		FavoriteListType favoriteList = ViewModelObjectFactory.OBJECT_FACTORY.createFavoriteListType();
		// The models are gathered with Collectors.toSet, which promises no ordering, so the
		// response need not keep the order of the favorites list.
		favoriteList.getFavorite().addAll(
                favorites.stream()
                         .map(item -> createFavoriteModel(apiVersion, item, favoriteIdToTargetItem,
                                                          ownerIdToOwner, parentProjectsById,
                                                          containingWorkbooksById,
                                                          publishedDSIdToUnifiedDSID,
                                                          workbookIdToDefaultView,dataAccelerationStatuses,
                                                          underlyingViewsByMetricId,finalFieldsList,
                                                          urlBuilder, appConfig, site, contentTypeIdProjectMap,
                                                          workbookIdsToContainers, isRefactorProjectFeatureFlagOn,
                                                          isPersonalSpaceFFEnabled))
                         .collect(Collectors.toSet())
        );
		responseViewModel.setFavorites(favoriteList);

		return responseViewModel;
	}

	/**
	 * Resolves the target, owner and project first, then takes exactly one branch on the
	 * favorite's content type to attach a workbook, view, data source, flow, project, metric or
	 * collection model.
	 */
	private static FavoriteType createFavoriteModel(RestApiVersion apiVersion,
								 IFavorite favorite,
								 Map<Integer, IContentItem> favoriteIdToTargetItem,
								 Map<Integer, IUser> ownerIdToOwner,
								 Map<Integer, IProject> parentProjectsById,
								 Map<Integer, IWorkbook> containingWorkbooksById,
								 Map<Integer, Collection<Integer>> publishedDSIdToUnifiedDSID,
								 Map<Integer, IView> workbookIdToDefaultView,
								 Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>>
                                     dataAccelerationStatuses,
								 Map<Integer, IView> underlyingViewByMetricId,
								 RestApiFieldsList fieldsList,
								 IUrlBuilder urlBuilder,
								 IAppConfig appConfig,
								 ISite site,
								 Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap,
								 Map<Integer, IContainer> workbookIdsToContainers,
                                 boolean isRefactorProjectFeatureFlagOn,
                                 boolean isPersonalSpaceFFEnabled) {
		FavoriteType favoriteModel = ViewModelObjectFactory.OBJECT_FACTORY.createFavoriteType();
		// The favorite's own properties are copied before anything else, so the early return below
		// still yields a populated model.
		PropertiesMapper.populatePublicObjectFromDomainObject(favoriteModel, favorite, fieldsList, RestApiResourceType.Favorite);

		ContentType contentType = favorite.getType();

		// The target is keyed by the favorite's id, not its target id. A favorite whose target is
		// absent comes back with no content model attached.
		IContentItem target = favoriteIdToTargetItem.get(favorite.getId());
		if(target == null) return favoriteModel;

		// An owner missing from the map stays null and is passed to the builders as null.
		IUser owner = ownerIdToOwner.get(target.getOwnerId());
		IProject project = null;

		// Below 3.2 the project stays null. With the flag on, a view takes its workbook's project
		// from the WORKBOOK map, a collection gets none, and any other type is looked up under its
		// own type by its id. For those types the outer map must hold an entry, because the inner
		// get is called on it directly. With the flag off, the target is cast to
		// IContentItemWithProjectId.
		if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_2)) {
			if (isRefactorProjectFeatureFlagOn) {
				if (target.getType() == ContentType.VIEW) {
					project = contentTypeIdProjectMap.get(ContentType.WORKBOOK).get(((IView) target).getWorkbookId());
				} else if (target.getType() != ContentType.COLLECTION) {
					project = contentTypeIdProjectMap.get(target.getType()).get(target.getId());
				}
			} else {
				project = parentProjectsById.get(((IContentItemWithProjectId) target).getParentProjectIdLegacy());
			}
		}

		// Looked up by target id for every type, but only the workbook branch uses the resulting
		// LUID.
		IView defaultView = workbookIdToDefaultView.get(target.getId());
		String defaultViewLuid = defaultView == null ? null : defaultView.getLuid();

		// Branches on the favorite's type, while the project step above used the target's type.
		// The casts below rely on the two agreeing.
		if (contentType == ContentType.WORKBOOK) {
			WorkbookType workbookModel;
			if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_2)) {
				IWorkbook workbook = (IWorkbook) target;
				String webpageUrl = urlBuilder.createAbsoluteWorkbookUrl(site, workbook);
				// A null status map gives a null status, and so does a map with no entry for this
				// workbook.
				ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date> dataAccelerationStatus =
                    dataAccelerationStatuses == null ? null : dataAccelerationStatuses.get(workbook.getId());

				// A non-null container map always wins, even when it lacks this workbook, which
				// leaves the container null. Only a null map falls back to the resolved project's
				// container.
				IContainer container = null;
				if (workbookIdsToContainers != null) {
					container = workbookIdsToContainers.get(workbook.getId());
				} else if (project != null) {
					container = project.getProjectContainerObject();
				}
				workbookModel = CoreContentTypes.createWorkbookType(apiVersion, workbook, owner, container, null,
						fieldsList, webpageUrl, appConfig, dataAccelerationStatus, defaultViewLuid, isPersonalSpaceFFEnabled);
			} else {
				// Before 3.2 a workbook favorite carries only a reference built from the workbook.
				workbookModel = CoreContentTypes.createWorkbookReference((IWorkbook) target);
			}
			favoriteModel.setWorkbook(workbookModel);
		} else if (contentType == ContentType.VIEW){
			ViewType viewModel;
			if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_2)) {
				// With the flag off, the workbook-to-project map is rebuilt for each view
				// favorite. For example, workbook 7 whose legacy parent project id is 3 maps to
				// parentProjectsById.get(3), which is null when project 3 is absent.
				Map<Integer, IProject> workbookIdToProjectMap = null;
				if (isRefactorProjectFeatureFlagOn) {
					workbookIdToProjectMap = contentTypeIdProjectMap.get(ContentType.WORKBOOK);
				} else {
					workbookIdToProjectMap = new HashMap<>();
					for (Map.Entry<Integer, IWorkbook> entry : containingWorkbooksById.entrySet()) {
						int workbookId = entry.getKey();
						IWorkbook workbook = entry.getValue();
						int projectId = ((IContentItemWithProjectId) workbook).getParentProjectIdLegacy();
						workbookIdToProjectMap.put(workbookId, parentProjectsById.get(projectId));
					}
				}
				viewModel = CoreContentTypes.createViewType(apiVersion, (IView) target, null, containingWorkbooksById,
						ownerIdToOwner, workbookIdToProjectMap, workbookIdsToContainers, fieldsList);
			} else {
				// Before 3.2 the view model is empty apart from the id set next.
				viewModel = ViewModelObjectFactory.OBJECT_FACTORY.createViewType();
			}
			// The id is set to the target's LUID on both paths, overwriting any id that
			// createViewType put there.
			viewModel.setId(target.getLuid());
			favoriteModel.setView(viewModel);
		} else if (contentType == ContentType.DATASOURCE) {
			DataSourceType datasourceModel;
			if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_2)) {
				// Only the first unified id goes into the page URL; a data source without one gets no URL.
				Collection<Integer> unifiedDataConnectionIds = publishedDSIdToUnifiedDSID.get(target.getId());
				String webpageUrl = unifiedDataConnectionIds == null || unifiedDataConnectionIds.isEmpty() ? null
					: urlBuilder.createAbsoluteDatasourceUrl(site, unifiedDataConnectionIds.iterator().next());
				datasourceModel = CoreContentTypes.createDatasourceType(apiVersion, (IDatasource) target, project,
					owner, fieldsList, null, webpageUrl, appConfig);
			} else {
				datasourceModel = CoreContentTypes.createDatasourceReference((IDatasource) target);
			}
			favoriteModel.setDatasource(datasourceModel);
		} else if (contentType == ContentType.FLOW) {
			// Flows have no version check, so a full flow model is built for every version. Below
			// 3.2 its project is null.
			String webpageUrl = urlBuilder.createAbsoluteFlowUrl(site, (IFlow) target);
			FlowType flowModel =
				CoreContentTypes.createFlowType(apiVersion, (IFlow) target, project, owner, fieldsList, webpageUrl);
			favoriteModel.setFlow(flowModel);
		} else if (contentType == ContentType.PROJECT) {
			ProjectType projectModel;
			if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_2)) {
				projectModel =
						CoreContentTypes.createProjectType(apiVersion, (IProject) target, owner, null, null, fieldsList);
			} else {
				// Before 3.2 only the project's LUID is returned, through createProjectReference.
				projectModel = createProjectReference((IProject) target);
			}
            favoriteModel.setProject(projectModel);
		} else if (contentType == ContentType.METRIC) {
		    MetricType metricModel;
		    if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_2)) {
                String webpageUrl = urlBuilder.createAbsoluteMetricUrl(site, (IMetric) target);
                // For 3.2 and later, the metric-to-view map is read without a null check, so it
                // must be non-null whenever a metric favorite is present. A metric with no entry
                // gets a null underlying view.
                metricModel = MetricsViewModelObjectFactory.createMetricType(apiVersion,  (IMetric) target, project, owner,
                        fieldsList, webpageUrl, underlyingViewByMetricId.get(target.getId()));
		    } else {
		        metricModel = ViewModelObjectFactory.OBJECT_FACTORY.createMetricType();
            }
            favoriteModel.setMetric(metricModel);
		} else if (contentType == ContentType.COLLECTION) {
			// An empty collection model is created first. It is kept as is below 3.10 and replaced
			// by the full model from 3.10 on. No project is passed for collections.
			CollectionType collectionType = ViewModelObjectFactory.OBJECT_FACTORY.createCollectionType();
			if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_10)) {
				ICollection collection = (ICollection) target;
				collectionType = CollectionsViewModelObjectFactory.createCollectionType(apiVersion,  collection, owner, fieldsList);
			}
			favoriteModel.setCollection(collectionType);
		}

		// Content types not matched above leave the favorite with only its copied properties.
		return favoriteModel;
	}

	/**
	 * Returns null for a null project; otherwise returns a ProjectType that carries only the
	 * project's LUID as its id. The object created before the null check is dropped in the null
	 * case.
	 */
	public static ProjectType createProjectReference(IProject project) {
		ProjectType projectModel = ViewModelObjectFactory.OBJECT_FACTORY.createProjectType();
		if(project == null) {
			return null;
		}
		projectModel.setId(project.getLuid());

		return projectModel;
	}

}
