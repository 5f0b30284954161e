/*
 * Builds the notification helper for one metric and outcome. create works out the metric's detail
 * URL and then, best effort, the name and URL of the view behind the metric. It passes these with
 * the injected services to the success, failure or suspend helper matching the requested type. The
 * success helper takes only the metric URL. The other two also get the view name and URL, which
 * keep their empty defaults when the view can't be resolved.
 */
package com.elverel.domain.content.metrics.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.content.metrics.exceptions.errorcodes.MetricErrorCode;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A factory to create MetricNotificationHelper templates.
 */
@Component
public class MetricNotificationHelperFactory
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MetricNotificationHelperFactory.class);

    private final IAuthorizationService m_authorizationService;
    private final IAppConfig            m_appConfig;
    private final IUserService          m_userService;
    private final ISiteService          m_siteService;
    private final IWorkbookService      m_workbookService;
    private final IUrlProvider          m_urlProvider;
    private final ILocalizedStrings     m_localizedStrings;

    /**
     * Constructor
     * @param authorizationService
     * @param appConfig App Config
     * @param userService
     * @param siteService
     * @param workbookService
     * @param urlProvider url provider
     * @param localizedStrings localized strings service
     */
    @Autowired
    public MetricNotificationHelperFactory(
            IAuthorizationService authorizationService,
            IAppConfig appConfig,
            IUserService userService,
            ISiteService siteService,
            IWorkbookService workbookService,
            IUrlProvider urlProvider,
            ILocalizedStrings localizedStrings)
    {
        m_authorizationService = authorizationService;
        m_appConfig = appConfig;
        m_userService = userService;
        m_siteService = siteService;
        m_workbookService = workbookService;
        m_urlProvider = urlProvider;
        m_localizedStrings = localizedStrings;
    }

    /**
     * A type representing what type of handler is being created
     */
    public enum HelperType
    {
        SUCCESS,
        FAILURE,
        SUSPEND
    }

    /**
     * Creates a MetricNotificationHelper according to the specifications.
     * @param authenticatedUser the authenticated user that sends the request
     * @param metric the metric to create the helper for
     * @param type the type of the helper
     * @return the helper
     */
    public INotificationHelper create(IAuthenticatedUser authenticatedUser, Metric metric, HelperType type)
    {
        // Empty defaults are kept when the metric has no view or the lookup fails, so the failure
        // and suspend helpers get empty view strings rather than create failing.
        String viewName = "";
        // The metric URL is computed outside the try, so an error here propagates to the caller
        // instead of being logged.
        String metricUrl = m_urlProvider.getMetricUrl(metric.getSiteId(), metric.getId(), false);
        String viewUrl = "";

        // Any Throwable from the view lookup, Errors included, is logged and swallowed; a failure
        // partway can leave viewName set while viewUrl stays empty.
        try
        {
            // Stays null for metrics based on a plain view, and getViewUrl then receives null as
            // the customized view.
            ICustomizedView customizedView = null;

            Integer viewId;
            // A customized view id takes precedence: the view id comes from that customized view
            // and metric.getViewId() is ignored. Example: customized view 7 pointing at view 42
            // loads view 42 whatever the metric's own view id is.
            if (metric.getCustomizedViewId() != null)
            {
                customizedView = m_workbookService.getCustomizedView(authenticatedUser, metric.getCustomizedViewId());
                viewId = customizedView.getViewId();
            }
            else
            {
                viewId = metric.getViewId();
            }

            // With neither id set there is no view lookup, and name and URL stay empty.
            if (viewId != null)
            {
                // Unlike the helpers' owner and site lookups, which run as the service process
                // user, the view lookups run as the calling authenticated user.
                IView view = m_workbookService.getView(authenticatedUser, viewId);
                viewName = view.getName();
                viewUrl  = m_urlProvider.getViewUrl(view, customizedView);
            }
        }
        catch (Throwable t)
        {
            //It's always a non-fatal error if we can't generate the view data
            LOGGER.error("Failed to get view name and url for metricId: {}", metric.getId(), t);
        }

        // Constructing any helper runs the base-class owner and language lookup at once, so those
        // failures surface from create. A null type throws NullPointerException at this switch.
        switch (type)
        {
        case SUCCESS:
            return new MetricSuccessNotificationHelper(
                    m_localizedStrings, m_appConfig, m_userService, m_siteService, m_authorizationService, metric, metricUrl);
        case FAILURE:
            return new MetricFailureNotificationHelper(
                    m_localizedStrings, m_appConfig, m_userService, m_siteService, m_authorizationService, metric, metricUrl, viewName, viewUrl);
        case SUSPEND:
            return new MetricSuspendNotificationHelper(
                    m_localizedStrings, m_appConfig, m_userService, m_siteService, m_authorizationService, metric, metricUrl, viewName, viewUrl);
        // Reached only by a HelperType constant without a case above; it is reported as a
        // METRIC_INTERNAL_ERROR exception.
        default:
            throw new TableauServerException(MetricErrorCode.METRIC_INTERNAL_ERROR,
                    "Unknown notification helper type: " + type.name());
        }
    }
}
