/*
 * Turns metric domain objects into REST response view models. createMetricsResponse adds paging to
 * a response and hands the page's items to createMetricListType, which, for each metric, builds
 * its link, looks up its project and view by metric id and its owner by owner id, then calls
 * createMetricType. createMetricType copies the selected metric fields through an adapter and
 * nests project, owner and view models only when that resource is requested and the related object
 * is non-null. The single-metric response passes no field list, so it always gets the default
 * fields.
 */
package com.elverel.api.rest.metrics.util;

import com.elverel.api.rest.impl.RestApiProjectAdapter;
import com.elverel.api.rest.impl.RestApiUserAdapter;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.PropertiesMapper;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiSupportedFields;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.MetricListType;
import com.elverel.api.rest.viewmodels.MetricType;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.api.rest.viewmodels.ViewType;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IUser;

import java.util.Collection;
import java.util.Map;

public final class MetricsViewModelObjectFactory {
	/**
	 * One shared factory creates every view model object built here.
	 */
	private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();

	/**
	 * Not instantiable; every member is static.
	 */
	private MetricsViewModelObjectFactory() {
	}
	
	public static TsResponse createMetricResponse(RestApiVersion apiVersion, IMetric metric, IProject project, IUser user, String webpageUrl, IView underlyingView) {
		MetricType metricType = createMetricType(apiVersion, metric, project, user, null, webpageUrl, underlyingView);

		TsResponse responseViewModel= OBJECT_FACTORY.createTsResponse();
		responseViewModel.setMetric(metricType);

		return responseViewModel;
	}
	
	public static MetricType createMetricType(RestApiVersion restApiVersion, IMetric metric, IProject project, IUser owner, RestApiFieldsList fieldsList, String webpageUrl, IView underlyingView) {
		
		// A null list, or one naming no Metric fields, is replaced wholesale by the version's
		// default Metric fields, so any Project, User or View selections in such a list are
		// dropped as well.
		if (fieldsList == null || !fieldsList.containsResource(RestApiResourceType.Metric)) {
			fieldsList = new RestApiFieldsList(RestApiSupportedFields.getDefaultFields(restApiVersion, RestApiResourceType.Metric));
		}
		
		
		MetricType metricModel = OBJECT_FACTORY.createMetricType();
		// Mapping goes through the adapter, so the model's id comes from the metric's luid and
		// suspension appears as a plain boolean.
		PropertiesMapper.populatePublicObjectFromDomainObject(metricModel, RestApiMetricAdapter.adaptMetric(metric), fieldsList, RestApiResourceType.Metric);
		
		// A project is nested only when both requested and supplied; otherwise the model has no
		// project.
		if (fieldsList.containsResource(RestApiResourceType.Project) && project != null) {
			ProjectType projectModel = OBJECT_FACTORY.createProjectType();
			RestApiProjectAdapter projectAdapter = RestApiProjectAdapter.adaptProject(project);
			PropertiesMapper.populatePublicObjectFromDomainObject(projectModel, projectAdapter, fieldsList, RestApiResourceType.Project);
			metricModel.setProject(projectModel);
		}
		
		if (fieldsList.containsResource(RestApiResourceType.User) && owner != null) {
			UserType userModel = OBJECT_FACTORY.createUserType();
			PropertiesMapper.populatePublicObjectFromDomainObject(userModel, RestApiUserAdapter.adaptUser(restApiVersion, owner), fieldsList, RestApiResourceType.User);
			metricModel.setOwner(userModel);
		}
		
		if (fieldsList.containsResource(RestApiResourceType.View) && underlyingView != null) {
			ViewType underlyingViewModel = OBJECT_FACTORY.createViewType();
			// Unlike the metric, project and owner, the view is mapped straight from its domain
			// object with no adapter.
			PropertiesMapper.populatePublicObjectFromDomainObject(underlyingViewModel, underlyingView, fieldsList, RestApiResourceType.View);
			metricModel.setUnderlyingView(underlyingViewModel);
		}
		
		// The link is set whatever the field list selects, and may be null when the caller passes
		// null.
		metricModel.setWebpageUrl(webpageUrl);
		return metricModel;
	}
	
	public static TsResponse createMetricsResponse(RestApiVersion apiVersion, ISite site, PageOfItems<IMetric> metrics, Map<Integer,IUser> ownerIdToOwner, Map<Integer,IProject> metricIdToProject,  Map<Integer, IView> metricIdToView, PagingParams pagingParams, RestApiFieldsList fieldsList, String serverUrl) {
		TsResponse responseMetricModel = OBJECT_FACTORY.createTsResponse();
		// Paging is built from the total count of all matches, not from the number of items in
		// this page.
		ViewModelObjectFactory.addPagination(responseMetricModel, pagingParams, metrics.totalCount);
		
		MetricListType metricListType = createMetricListType(apiVersion, metrics.itemsInPage, site, ownerIdToOwner, metricIdToProject, metricIdToView, fieldsList, serverUrl);
		responseMetricModel.setMetrics(metricListType);
		
		return responseMetricModel;

	}
	
	public static MetricListType createMetricListType(RestApiVersion apiVersion, Collection<IMetric> metrics, ISite site, Map<Integer,IUser> ownerIdToOwner, Map<Integer,IProject> metricIdToProject,  Map<Integer, IView> metricIdToView, RestApiFieldsList fieldsList, String serverUrl) {
		MetricListType metricListType = OBJECT_FACTORY.createMetricListType();
		
		// Output order follows the collection's iteration order; an empty collection yields an
		// empty list.
		for (IMetric metric : metrics) {
			String webpageUrl = MetricsUrlBuilder.createMetricUrl(serverUrl, site, metric);
			// Project and view maps are keyed by metric id but the owner map by owner id; a
			// missing entry gives null, so that sub-model is left out.
			IProject project = metricIdToProject.get(metric.getId());
			IView view = metricIdToView.get(metric.getId());
			MetricType metricType = MetricsViewModelObjectFactory.createMetricType(apiVersion, metric, project ,ownerIdToOwner.get(metric.getOwnerId()), fieldsList, webpageUrl, view);
			metricListType.getMetric().add(metricType);
		}

		return metricListType;
	}

}
