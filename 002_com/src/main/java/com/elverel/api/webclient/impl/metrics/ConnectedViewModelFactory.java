/*
 * Turns a list of metrics into view models for the views and customized views those metrics are
 * connected to, for one user. The batch method groups metric ids by view id and by customized view
 * id, filters plain view ids by the user's read capability, and fetches customized views one at a
 * time. It then loads every needed view in one call as the site's service process user and builds
 * models, customized views first so that they take each shared metric id. The single-metric method
 * follows the same rules for one metric. A feature flag chooses whether each model's URL is the
 * metric's stored connected-view path or a path built from the workbook repository URL, sheet id
 * and customized view ids.
 */
package com.elverel.api.webclient.impl.metrics;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.api.webclient.impl.AssociatedContent;
import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.api.webclient.viewmodels.ConnectedViewViewModel;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConnectedViewModelFactory {
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookService m_workbookService;
    private final IUserService m_userService;
    private final IAuthenticationConfigurationService m_authenticationConfigService;

    private final IFeatureFlagService m_featureFlagService;

    @Autowired
    public ConnectedViewModelFactory(IAuthorizationService authorizationService, IWorkbookService workbookService,
            IUserService userService, IAuthenticationConfigurationService authenticationConfigService,
            IFeatureFlagService featureFlagService) {
        m_authorizationService = authorizationService;
        m_workbookService = workbookService;
        m_userService = userService;
        m_authenticationConfigService = authenticationConfigService;
        m_featureFlagService = featureFlagService;
    }

    /**
     * Holds the output of one batch call: metricViewModels maps each metric id to the model it
     * should show, and viewModels collects every model built, including one shared by several
     * metrics.
     */
    public static class ConnectedViewModels {
        public final Map<Integer, ConnectedViewViewModel> metricViewModels = new HashMap<>();
        public final Set<ConnectedViewViewModel> viewModels = new HashSet<>();
    }

    /**
     * Returns a new empty HashSet without calling the authorization service when no metric has a
     * view id. Otherwise it returns the subset of view ids the user can read.
     */
    private Set<Integer> getAllowedViewIds(IAuthenticatedUser user, SetMultimap<Integer, Integer> viewIdToMetricIds) {
        Set<Integer> allowedViewIds = new HashSet<>();
        if (viewIdToMetricIds.size() != 0) {
            allowedViewIds = m_authorizationService.filterResourceIdsByCapsForUser(user, user.getUserId(),
                            AuthorizableType.VIEW, viewIdToMetricIds.keySet(),
                            Collections.singletonList(Cap.read));
        }
        return allowedViewIds;
    }

    public ConnectedViewModels buildConnectedViewModels(IAuthenticatedUser user, List<IMetric> metrics) {

        // A view can be shared by many metrics, so the multimap keeps every metric id for each
        // view id. For example, metrics 1 and 2 on view 5 give 5 → {1, 2}.
        SetMultimap<Integer, Integer> viewIdToMetricIds = HashMultimap.create();
        metrics.stream().filter(m -> m.getViewId() != null)
                .forEach( m -> viewIdToMetricIds.put(m.getViewId(), m.getId()));

        HashMap<Integer,String> viewIdToRepoUrls = new HashMap<>();
        // A plain HashMap keeps one path per view, so when several metrics share a view, the path
        // of the last metric in the list is the one kept.
        metrics.stream().filter( m -> m.getViewId() != null)
                .forEach(m -> viewIdToRepoUrls.put(m.getViewId(), m.getConnectedViewPath()));

        Set<Integer> allowedViewIds = getAllowedViewIds(user, viewIdToMetricIds);

        SetMultimap<Integer, Integer> customizedViewIdToMetricIds = HashMultimap.create();
        metrics.stream().filter(m -> m.getCustomizedViewId() != null)
                .forEach( m -> customizedViewIdToMetricIds.put(m.getCustomizedViewId(), m.getId()));

        HashMap<Integer,String> customViewIdToRepoUrls = new HashMap<>();
        metrics.stream().filter( m -> m.getCustomizedViewId() != null)
                .forEach(m -> customViewIdToRepoUrls.put(m.getCustomizedViewId(), m.getConnectedViewPath()));

        // Each customized view is fetched separately. Ones that raise NotFoundException come back
        // as null and are dropped, so their metrics get no entry in the result.
        List<ICustomizedView> customizedViews = customizedViewIdToMetricIds.keySet().stream()
                .map(cvId -> getCustomizedView(user, cvId))
                .filter(cv -> cv != null)
                .collect(Collectors.toList());

        // Add the underlying views of the customized views to allowedViewIds so all views can be loaded together.
        customizedViews
                .stream()
                .map(cv -> cv.getViewId())
                .collect(Collectors.toCollection(() -> allowedViewIds));

        // The views are loaded as the site's service process user. Which views get loaded is
        // settled by allowedViewIds, which by this point also holds the underlying views of the
        // customized views.
        IAuthenticatedUser systemProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(
                user.getSiteId());

        Map<Integer, IView> views = m_workbookService
                .getViewsForIds(systemProcessUser, allowedViewIds)
                .stream()
                .collect(Collectors.toMap(v -> v.getId(), v -> v));
        ConnectedViewModels result = new ConnectedViewModels();

        // We first process metrics connected to customized views.
        // Then, we process metrics connected to non-customized views.
        customizedViews.stream().forEach(cv -> {
            // The underlying view comes from the batch load above, keyed by the customized view's
            // view id.
            IView view = views.get(cv.getViewId());

            // Build the model for the view
            ConnectedViewViewModel viewModel = buildModelForCustomizedView(view, cv,
                    isRemoveUsernameFlagEnabled() ? buildCustomizedViewNoUsernamePath(view, cv)
                            : customViewIdToRepoUrls.get(cv.getId()));

            // Use the metricViewModels mapping to add the view model to the corresponding metric
            customizedViewIdToMetricIds.get(cv.getId()).stream().collect(Collectors.toMap(
                    id -> id,
                    id -> viewModel,
                    (v1, v2) -> v1,
                    () -> result.metricViewModels));

            result.viewModels.add(viewModel);
        });

        // process metrics that are connected to non-customized views
        viewIdToMetricIds.keySet().stream()
                .filter(id -> allowedViewIds.contains(id))
                .map(id -> views.get(id))
                .forEach(v -> {
                    ConnectedViewViewModel model = buildModelForView(v,
                            isRemoveUsernameFlagEnabled() ? buildViewNoUsernamePath(v)
                                    : viewIdToRepoUrls.get(v.getId()));
                    // The toMap merge keeps existing entries here too, so this pass never replaces
                    // a model set by the customized pass.
                    viewIdToMetricIds.get(v.getId()).stream().collect(
                            Collectors.toMap(id -> id, id -> model, (v1, v2) -> v1, () -> result.metricViewModels)
                    );
                    result.viewModels.add(model);
                });

        return result;
    }


    /**
     * Handles one metric with the same rules as the batch method: a customized view id is checked
     * first, then a plain view id. Null is returned when the customized view is not found, when
     * the user cannot read the plain view, or when neither id is set.
     */
    ConnectedViewViewModel buildConnectedViewModel(IAuthenticatedUser user, IMetric metric) {
        if (metric.getCustomizedViewId() != null) {
            ICustomizedView customizedView = getCustomizedView(user, metric.getCustomizedViewId());

            if (customizedView == null) {
                return null;
            }

            // Here the view is fetched as the requesting user, while the batch method loads views
            // as the service process user.
            IView view = m_workbookService.getView(user, customizedView.getViewId());
            return buildModelForCustomizedView(view, customizedView,
                    isRemoveUsernameFlagEnabled() ? buildCustomizedViewNoUsernamePath(view, customizedView)
                            : metric.getConnectedViewPath());
        }
        if (metric.getViewId() != null) {
            Integer connectedViewId = metric.getViewId();

            // For non-customized views, we only show the view if the user has read permission on the view
            if (!m_authorizationService.userHasCapabilityForContents(
                    user.getUserId(), AuthorizableType.VIEW,
                    Collections.singletonList(connectedViewId),
                    Cap.read)) {
                return null;
            }

            IView view = m_workbookService.getView(user, connectedViewId);
            return buildModelForView(view,
                    isRemoveUsernameFlagEnabled() ? buildViewNoUsernamePath(view)
                            : metric.getConnectedViewPath());
        }

        return null;
    }

    private boolean isRemoveUsernameFlagEnabled() {
        // The flag is read again for every model built, so its value can change between views
        // within one batch.
        return m_featureFlagService.isEnabled("RemoveUsernamesFromCVURL",
                null);
    }

    /**
     * A hidden customized view is shown under the underlying view's name with the HIDDEN_VIEW type
     * and the last flag set to true. Otherwise it keeps its own name with the CUSTOMIZED_VIEW
     * type.
     */
    private ConnectedViewViewModel buildModelForCustomizedView(IView v, ICustomizedView cv, String repoUrl) {
        return cv.isHidden() ? buildModelForHiddenCustomizedView(cv, v, repoUrl)
                : buildModelForNotHiddenCustomizedView(cv, v, repoUrl);
    }

    private ConnectedViewViewModel buildModelForView(IView v, String repoUrl) {
        // The first id is written unsigned while the last is written signed, so they differ for
        // negative ids: -1 becomes "4294967295" and "-1".
        return new ConnectedViewViewModel(Integer.toUnsignedString(v.getId()), v.getName(),
                AssociatedContent.AssociatedContentType.VIEW.toString(), repoUrl,
                VizportalLinkHelper.getViewThumbnailUrl(v.getId(), v.getThumbnailId()),
                Integer.toString(v.getId()), false);
    }

    private ConnectedViewViewModel buildModelForNotHiddenCustomizedView(ICustomizedView cv, IView v, String repoUrl) {
        return new ConnectedViewViewModel(Integer.toUnsignedString(cv.getId()), cv.getName(),
                AssociatedContent.AssociatedContentType.CUSTOMIZED_VIEW.toString(), repoUrl,
                VizportalLinkHelper.getViewThumbnailUrl(v.getId(), v.getThumbnailId()),
                Integer.toString(v.getId()), false);
    }

    private ConnectedViewViewModel buildModelForHiddenCustomizedView(ICustomizedView cv, IView v, String repoUrl) {
        return new ConnectedViewViewModel(Integer.toUnsignedString(cv.getId()), v.getName(),
                AssociatedContent.AssociatedContentType.HIDDEN_VIEW.toString(), repoUrl,
                VizportalLinkHelper.getViewThumbnailUrl(v.getId(), v.getThumbnailId()),
                Integer.toString(v.getId()), true);
    }

    /**
     * Returns null if any part is missing; in that case the model is built with a null URL rather
     * than falling back to the metric's stored path.
     */
    private String buildCustomizedViewNoUsernamePath(IView view, ICustomizedView customizedView) {
        Integer viewId = customizedView.getViewId();

        if (viewId == null ||
            customizedView.getLuid() == null ||
            customizedView.getUrlId() == null ||
            view == null ||
            view.getSheetId() == null) {
            return null;
        }

        IWorkbook workbook = view.getWorkbook();

        if (workbook == null || workbook.getRepositoryUrl() == null) {
            return null;
        }

        // Gives repositoryUrl/sheetId/luid/urlId. For example, repository "Sales", sheet
        // "Overview", luid "L1" and url id 9 give "Sales/Overview/L1/9".
        return workbook.getRepositoryUrl()
                + "/"
                + view.getSheetId()
                + "/"
                + customizedView.getLuid()
                + "/"
                + customizedView.getUrlId();
    }

    private String buildViewNoUsernamePath(IView view) {
        IWorkbook workbook = view.getWorkbook();

        if (workbook == null || workbook.getRepositoryUrl() == null || view.getSheetId() == null) {
            return null;
        }

        // Gives repositoryUrl/sheetId, such as "Sales/Overview", or null when the workbook, its
        // URL or the sheet id is missing.
        return workbook.getRepositoryUrl()
                + "/"
                + view.getSheetId();
    }

    private String getUserNameForCustomizedView(IUser user) {
        // We use the qualified name for connected views,
        // which incorporates the domain when using AD auth.
        ISystemUser viewCreator = user.getSystemUser();
        if (m_authenticationConfigService.isActiveDirectoryAuth()) {
            return viewCreator.getQualifiedName();
        } else {
            return viewCreator.getName();
        }
    }

    /**
     * Only NotFoundException is turned into null; any other exception from the workbook service
     * reaches the caller.
     */
    private ICustomizedView getCustomizedView(IAuthenticatedUser user, int cvId) {
        try {
            return m_workbookService.getCustomizedView(user, cvId);
        } catch (NotFoundException ex) {
            return null;
        }
    }

}
