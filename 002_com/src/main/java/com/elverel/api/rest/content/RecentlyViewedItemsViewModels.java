/*
 * Builds the REST response for recently used content. createRecentItemsResponse passes each item
 * to createContentItemModel. That method resolves the owner and project from maps the caller
 * supplies and attaches one typed model to a RecentType. The project follows the same rules as for
 * favorites, chosen by the API version and the refactor flag. Unlike the favorites path, there is
 * no fallback to bare references by version, and no field list is passed to the builders. An item
 * of an unsupported type throws, so no response is built.
 */
package com.elverel.api.rest.content;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.api.rest.viewmodels.FlowType;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.RecentListType;
import com.elverel.api.rest.viewmodels.RecentType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.ViewType;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IUser;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class RecentlyViewedItemsViewModels {

	/**
	 * Each item becomes one RecentType, collected into a list. The output order therefore follows
	 * the input list.
	 */
	public static TsResponse createRecentItemsResponse(RestApiVersion apiVersion, List<IContentItem> items,
                                                       Map<Integer, IUser> ownerIdToOwner,
                                                       Map<Integer, IProject> parentProjectsById,
                                                       Map<Integer, IWorkbook> containingWorkbooksById,
                                                       Map<Integer, Collection<Integer>> publishedDSIdToUnifiedDSID,
                                                       Map<Integer, IView> workbookIdToDefaultView,
                                                       Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>>
                                                           dataAccelerationStatuses,
                                                       IUrlBuilder urlBuilder,
                                                       IAppConfig appConfig,
                                                       ISite site,
                                                       Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap,
												       Map<Integer, IContainer> workbookIdsToContainers,
                                                       boolean isRefactorProjectFeatureFlagOn,
                                                       boolean isPersonalSpaceFFEnabled) {
		TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();

		RecentListType recentList = ViewModelObjectFactory.OBJECT_FACTORY.createRecentListType();

		// An UnsupportedOperationException from any single item propagates out of the stream, so
		// the whole response fails rather than skipping that item.
		recentList.getRecent().addAll(
                items.stream()
                     .map(i -> createContentItemModel(apiVersion, i, ownerIdToOwner,
                                                      parentProjectsById, containingWorkbooksById,
                                                      publishedDSIdToUnifiedDSID, workbookIdToDefaultView, dataAccelerationStatuses,
                                                      urlBuilder, appConfig, site, contentTypeIdProjectMap, workbookIdsToContainers,
                                                      isRefactorProjectFeatureFlagOn, isPersonalSpaceFFEnabled))
                     .collect(Collectors.toList())
        );

		responseViewModel.setRecents(recentList);

		return responseViewModel;
	}

	/**
	 * Fills exactly one slot of the RecentType according to the item's type. The item itself is
	 * the target, so no id-to-target map is needed.
	 */
	private static RecentType createContentItemModel(RestApiVersion apiVersion, IContentItem item,
	    					 Map<Integer, IUser> ownerIdToOwner,
						     Map<Integer, IProject> parentProjectsById,
						     Map<Integer, IWorkbook> containingWorkbooksById,
						     Map<Integer, Collection<Integer>> publishedDSIdToUnifiedDSID,
						     Map<Integer, IView> workbookIdToDefaultView,
							 Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>>
                                 dataAccelerationStatuses,
						     IUrlBuilder urlBuilder,
						     IAppConfig appConfig,
						     ISite site,
						     Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap,
							 Map<Integer, IContainer> workbookIdsToContainers,
                             boolean isRefactorProjectFeatureFlagOn,
                             boolean isPersonalSpaceFFEnabled) {
		RecentType recentModel = ViewModelObjectFactory.OBJECT_FACTORY.createRecentType();

		ContentType contentType = item.getType();

		// An owner missing from the map stays null and is handed to the builders as null.
		IUser owner = ownerIdToOwner.get(item.getOwnerId());

		IProject project = null;
		// Collections skip the project lookup, but they still reach the default case of the switch
		// and throw. With the flag on, a view takes its workbook's project. The outer map must
		// hold an entry for each other type that is looked up. With the flag off, the item must
		// implement IContentItemWithProjectId.
		if (item.getType() != ContentType.COLLECTION && apiVersion.isEqualToOrAfter(RestApiVersion.V3_2)) {
			if (isRefactorProjectFeatureFlagOn) {
				if (item.getType() == ContentType.VIEW) {
					project = contentTypeIdProjectMap.get(ContentType.WORKBOOK).get(((IView) item).getWorkbookId());
				} else {
					project = contentTypeIdProjectMap.get(item.getType()).get(item.getId());
				}
			} else {
				project = parentProjectsById.get(((IContentItemWithProjectId) item).getParentProjectIdLegacy());
			}
		}

		// Remains null for every builder call below, so recent items never apply a caller-chosen
		// field list.
		RestApiFieldsList fieldsList = null;

		switch (contentType) {
			case WORKBOOK:
				IWorkbook workbook = (IWorkbook)item;
				String webpageUrl = urlBuilder.createAbsoluteWorkbookUrl(site, workbook);
				ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date> dataAccelerationStatus =
				    dataAccelerationStatuses == null ? null : dataAccelerationStatuses.get(workbook.getId());
                // This map is read without a null check, so it must be non-null whenever a
                // workbook is among the items.
                IView defaultView = workbookIdToDefaultView.get(workbook.getId());
                String defaultViewLuid = defaultView == null ? null : defaultView.getLuid();
				// A non-null container map wins even when it lacks this workbook. Only a null map
				// falls back to the project's container.
				IContainer container = null;
				if (workbookIdsToContainers != null) {
					container = workbookIdsToContainers.get(workbook.getId());
				} else if (project != null) {
					container = project.getProjectContainerObject();
				}
				WorkbookType workbookModel = CoreContentTypes.createWorkbookType(apiVersion, workbook,
						owner, container, null, fieldsList, webpageUrl, appConfig, dataAccelerationStatus,
				    	defaultViewLuid, isPersonalSpaceFFEnabled);
				recentModel.setWorkbook(workbookModel);
				break;
			case VIEW:
				// With the flag off, this map is rebuilt for each view, sending each containing
				// workbook id to its legacy parent project, or to null when that project is
				// missing.
				Map<Integer, IProject> workbookIdToProjectMap;
				if (isRefactorProjectFeatureFlagOn) {
					workbookIdToProjectMap = contentTypeIdProjectMap.get(ContentType.WORKBOOK);
				} else {
					workbookIdToProjectMap = new HashMap<>();
					for (Map.Entry<Integer, IWorkbook> entry : containingWorkbooksById.entrySet()) {
						int workbookId = entry.getKey();
						IWorkbook wb = entry.getValue();
						int parentProjectId = ((IContentItemWithProjectId) wb).getParentProjectIdLegacy();
						workbookIdToProjectMap.put(workbookId, parentProjectsById.get(parentProjectId));
					}
				}
				ViewType viewModel = CoreContentTypes.createViewType(apiVersion, (IView) item, null, containingWorkbooksById,
						ownerIdToOwner, workbookIdToProjectMap, workbookIdsToContainers, fieldsList);
				// The view's id is overwritten with the item's LUID after the model is built.
				viewModel.setId(item.getLuid());
				recentModel.setView(viewModel);
				break;
			case DATASOURCE:
				// The first unified id builds the URL; a data source without one gets no URL.
				Collection<Integer> unifiedDataConnectionIds = publishedDSIdToUnifiedDSID.get(item.getId());
				// webpageUrl is the variable declared in the WORKBOOK case, because switch cases
				// share one scope. Each case assigns it before using it.
				webpageUrl = unifiedDataConnectionIds == null || unifiedDataConnectionIds.isEmpty() ? null
					: urlBuilder.createAbsoluteDatasourceUrl(site, unifiedDataConnectionIds.iterator().next());
				DataSourceType datasourceModel = CoreContentTypes.createDatasourceType(apiVersion, (IDatasource) item,
					project, owner, fieldsList, null, webpageUrl, appConfig);
				recentModel.setDatasource(datasourceModel);
				break;
			case FLOW:
				// Flows always get a full model with a page URL. Their project is null below 3.2.
				webpageUrl = urlBuilder.createAbsoluteFlowUrl(site, (IFlow) item);
				FlowType flowModel =
					CoreContentTypes.createFlowType(apiVersion, (IFlow) item, project, owner, fieldsList, webpageUrl);
				recentModel.setFlow(flowModel);
				break;
			case PROJECT:
				// Projects get a full model at every version, with no reference-only fallback.
				ProjectType projectModel =
						CoreContentTypes.createProjectType(apiVersion, (IProject) item, owner, null, null, fieldsList);
				recentModel.setProject(projectModel);
				break;
			default:
				// COLLECTION, METRIC and every other unlisted type end here.
				throw new UnsupportedOperationException("Not implemented for objects of type " + contentType);
		}

		return recentModel;
	}
}
