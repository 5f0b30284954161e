/*
 * Exposes web client remoted methods that list the customized views of one workbook, delete
 * customized views in a batch, report which management actions the caller may take on one
 * customized view, and give customized views a new owner in a batch. Each method names its
 * monitoring transaction and records request attributes. It times its work with a StopWatch that
 * is started before the try block, records and rethrows any exception, and in finally stops the
 * watch and records TotalTime. Listing validates the workbook filter and the stat fields, fetches
 * one page from the data service, and pairs view models of the views with user view models of
 * their creators.
 */
package com.elverel.api.webclient.impl.customizedviews;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.impl.ObjectMapper;
import com.elverel.api.webclient.impl.WebClientCommon;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.util.IWebClientOnIdActionDelegate;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.customizedviews.CustomizedViewListViewModel;
import com.elverel.api.webclient.viewmodels.customizedviews.CustomizedViewViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StopWatch;

@ApiRegistry(teamAlias = "exporting")
@WebClientApiMethodCollection
public class WebClientCustomizedViewsAppService {

    private Logger m_logger = LoggerFactory.getLogger(WebClientCustomizedViewsAppService.class);


    final ICustomizedViewDataService m_customizedViewDataService;
    private final IWorkbookService m_workbookService;
    private final WebClientCommon m_webClientCommon;


    /**
     * Key in the map returned by getCustomizedViewActions; it tells the client whether deleting
     * this customized view is allowed.
     */
    private static final String DELETE_ACTION = "del";
    /**
     * Key in the same map for changing the owner; it always carries the same value as
     * DELETE_ACTION.
     */
    private static final String CHANGE_OWNER_ACTION = "setOwner";

    /**
     * All three collaborators are injected here and held in final fields, so every remoted method
     * shares the same service instances.
     */
    @Autowired
    public WebClientCustomizedViewsAppService(ICustomizedViewDataService customizedviewDataService,
                                              IWorkbookService workbookService,
                                              WebClientCommon webclientCommon) {
        this.m_customizedViewDataService = customizedviewDataService;
        this.m_workbookService = workbookService;
        this.m_webClientCommon = webclientCommon;
    }


    /**
     * Returns one page of the customized views that the data service treats as visible to the
     * user, filtered to a single workbook, together with user view models for their creators; a
     * request with no workbook id in its filter is rejected.
     */
    @RemotedMethod
    @ApiRegistry(teamAlias = "exporting",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "None",
            supports = "Custom views in Workbook space")
    @Instrumented("api.webClient.getCustomizedViews")
    public CustomizedViewListViewModel getCustomizedViews(IAuthenticatedUser user,
                                                          @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
                                                          @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
                                                          @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses,
                                                          @PayloadParameter(value = "statFields", required = false) List<String> statParams) {

        Monitoring.updateName("/getCustomizedViews");
        StopWatch swTotal = new StopWatch();
        swTotal.start();
        try {
            Integer workbookId = ObjectMapper.getFilterWorkbookId(filterParams);
            // The user and workbook attributes are reported before validation, so they are
            // recorded even when verifyParams rejects the request.
            reportParametersToNewRelic(user.getUserId(), workbookId, null, null);

            // This must run before the data service call: it throws when the filter has no
            // workbook id and when any requested stat field is unknown.
            verifyParams(statParams, workbookId);

            PageOfItems<ICustomizedView> pageOfItems = m_customizedViewDataService.getVisibleCustomizedViews(user,
                    workbookId,
                    ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                    ObjectMapper.mapPagingParams(pagingParams),
                    statParams);

            // View models and owner ids are both built from itemsInPage in the same order, so
            // position i in each list refers to the same customized view.
            List<CustomizedViewViewModel> viewViewModels = toViewModels(pageOfItems);
            // Map all owner ids to viewmodel
            List<Integer> ids = getOwnerIdsFromCVs(pageOfItems);

            // The creator ids go through WebClientCommon, which resolves them into user view
            // models as seen by the requesting user.
            List ownerVMs = m_webClientCommon.getUserViewModels(user, ids);
            CustomizedViewListViewModel customizedViewListViewModel =
                    new CustomizedViewListViewModel(pageOfItems.totalCount, pageOfItems.moreItems, viewViewModels, ownerVMs);

            Monitoring.setAttribute("NoOfCVs", pageOfItems.itemsInPage.size());
            return customizedViewListViewModel;
        } catch (Exception e) {
            Monitoring.recordException(e);
            throw e;
        } finally {
            // This runs on both success and failure, so TotalTime is recorded even for requests
            // that throw.
            recordMetricsAndErrorToNewRelic(swTotal);
        }
    }


    /**
     * Deletes each customized view named in ids and returns the batched outcome that
     * ForEachTargetById builds. The delete is UNBOUNDED for latency because the cost grows with
     * the number of ids.
     */
    @RemotedMethod
    @ApiRegistry(teamAlias = "exporting",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            dependencies = "None",
            supports = "Custom views in Workbook space")
    @Instrumented("api.webClient.deleteCustomizedViews")
    public BatchedVoidActionResultViewModel deleteCustomizedViews(IAuthenticatedUser authUser, @PayloadParameter("ids") List<String> ids) {

        Monitoring.updateName("/deleteCustomizedViews");
        // Reporting happens before the StopWatch starts, so this call is not included in
        // TotalTime.
        reportParametersToNewRelic(authUser.getUserId(), null, null, null);

        StopWatch sw = new StopWatch();
        sw.start();
        try {
            BatchedVoidActionResultViewModel result =
                    ForEachTargetById.execute(new IWebClientOnIdActionDelegate() {
                        @Override
                        public void applyTo(Integer id) throws Exception {
                            // The permission check and the delete happen together in the data
                            // service, one id at a time, as ForEachTargetById hands each id to the
                            // delegate as an Integer.
                            m_customizedViewDataService.validateUserPermissionsAndDeleteCustomizedView(authUser, id);

                        }
                    }, ids);

            return result;
        } catch (Exception e) {
            Monitoring.recordException(e);
            throw e;
        } finally {
            recordMetricsAndErrorToNewRelic(sw);
        }
    }

    /**
     * Returns an empty map when the customized view is not found, when its backing view is not
     * found, or when the caller may not manage it. Otherwise both action keys map to true.
     */
    @RemotedMethod
    @ApiRegistry(teamAlias = "exporting",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "None",
            supports = "Custom views in Workbook space")
    @Instrumented("api.webClient.getCustomizedViewActions")
    public Map<String, Boolean> getCustomizedViewActions(IAuthenticatedUser authUser, @PayloadParameter("id") String id) {

        Monitoring.updateName("/getCustomizedViewActions");
        reportParametersToNewRelic(authUser.getUserId(), null, id, null);
        StopWatch sw = new StopWatch();
        sw.start();
        try {
            // The id arrives as a string, for example "42", and becomes 42 here, before any lookup
            // is made.
            int customizedViewId = UtilMethods.fromString(id);

            Map<String, Boolean> actionMap = new HashMap<>();

            ICustomizedView customizedView = m_customizedViewDataService.findCustomizedView(authUser, customizedViewId);
            if (customizedView != null) {
                //Check permission to view the backing view
                IView backingView = m_workbookService.findViewById(authUser, customizedView.getViewId());
                if (backingView != null) {
                    boolean hasPermissions = false;
                    try {
                        // This call signals refusal by throwing PermissionDeniedException, so
                        // hasPermissions becomes true only when it returns normally.
                        m_customizedViewDataService.validateUserPermissionsToManageCustomizedView(authUser, customizedView, backingView);
                        hasPermissions = true;
                    } catch (PermissionDeniedException permissionException) {
                        // when failure occurs simply generates an actionMap with no particular indicators
                        return actionMap;
                    }
                    actionMap.put(DELETE_ACTION, hasPermissions);
                    actionMap.put(CHANGE_OWNER_ACTION, hasPermissions);

                }
            }

            return actionMap;
        } catch (Exception e) {
            Monitoring.recordException(e);
            throw e;
        } finally {
            recordMetricsAndErrorToNewRelic(sw);
        }
    }


    /**
     * Sets one owner on every customized view named in ids, with a permission check for each view,
     * and returns the batched outcome.
     */
    @RemotedMethod
    @ApiRegistry(teamAlias = "exporting",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "None",
            supports = "Custom views in Workbook space")
    @Instrumented("api.webClient.setCustomizedViewsOwner")
    public BatchedVoidActionResultViewModel setCustomizedViewsOwner(IAuthenticatedUser user,
                                                                    @PayloadParameter(value = "ownerId", required = true) String ownerId,
                                                                    @PayloadParameter(value = "ids", required = true) List<String> ids) {
        Monitoring.updateName("/setCustomizedViewsOwner");
        reportParametersToNewRelic(user.getUserId(), null, null, ownerId);
        StopWatch sw = new StopWatch();
        sw.start();
        try {
            // The owner id is converted once, before the batch starts, so every id in the list is
            // given the same target owner.
            int targetOwnerId = UtilMethods.fromString(ownerId);

            BatchedVoidActionResultViewModel result =
                    ForEachTargetById.execute(targetId -> m_customizedViewDataService.validateUserPermissionsAndSetCustomizedViewOwner(user, targetId, targetOwnerId),
                            ids);
            return result;
        } catch (Exception e) {
            Monitoring.recordException(e);
            throw e;
        } finally {
            recordMetricsAndErrorToNewRelic(sw);
        }
    }


    /**
     * Adds one monitoring attribute for each argument that is not null. The methods pass null for
     * values they do not have, so a request records only the attributes that apply to it.
     */
    private void reportParametersToNewRelic(Integer user, Integer workbookId, String customViewId, String targetOwner) {
        if (user != null) {
            Monitoring.setAttribute("user", user.intValue());
        }
        if (workbookId != null) {
            Monitoring.setAttribute("workbookId", workbookId.intValue());
        }
        if (customViewId != null) {
            Monitoring.setAttribute("customViewId", customViewId);
        }
        if (targetOwner != null) {
            Monitoring.setAttribute("targetOwnerId", targetOwner);
        }
    }

    /**
     * Requires a StopWatch that is running. Each caller starts its watch before entering try, so
     * the stop here does not fail when the method body throws.
     */
    private void recordMetricsAndErrorToNewRelic(StopWatch sw) {
        sw.stop();
        Monitoring.setAttribute("TotalTime", sw.getTotalTimeMillis());
    }

    /**
     * Checks the workbook id first, so a missing workbook id is reported even when the stat fields
     * are invalid as well.
     */
    private void verifyParams(List<String> statParams, Integer workbookId) {

        //When workbookId is null throw an InvalidParameterException
        if (workbookId == null) {
            InvalidParameterException ipe = new InvalidParameterException(VizportalErrorCode.CUSTOMIZED_VIEWS_MISSING_WORKBOOK_ID, "Workbook Id must be present in the request");
            Monitoring.recordException(ipe);
            throw ipe;
        }
        // statFields is optional, so a request without it has no stat fields to check
        if (statParams == null) {
            return;
        }
        // An empty list passes. Otherwise the first unknown field stops the loop, and its value
        // appears in the error message.
        for (String param : statParams) {
            if (!ICustomizedViewDataService.CustomizedViewStatField.contains(param)) {
                throw new InvalidParameterException(VizportalErrorCode.CUSTOMIZED_VIEWS_INVALID_STAT_PARAMETER,
                        "Found invalid stat parameter : " + param);
            }
        }
    }

    // Collect the creator ids of the customized views on the page
    private List<Integer> getOwnerIdsFromCVs(PageOfItems<ICustomizedView> pageOfItems) {
        // Produces one id per customized view, in page order. When one creator owns three views on
        // the page, that id appears three times.
        return pageOfItems.itemsInPage.stream()
                .map(ICustomizedView::getCreatorId)
                .collect(Collectors.toList());
    }

    /**
     * Take the page of customized views and turn them into view models
     */
    private List<CustomizedViewViewModel> toViewModels(PageOfItems<ICustomizedView> pageOfItems) {
        // Each customized view becomes one view model built directly from it, and the page order
        // is kept.
        List<CustomizedViewViewModel> vms = pageOfItems.itemsInPage.stream()
                .map((cv) -> new CustomizedViewViewModel(cv))
                .collect(Collectors.toList());
        return vms;
    }
}
