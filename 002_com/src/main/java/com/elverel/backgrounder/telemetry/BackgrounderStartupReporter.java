/*
 * On each Spring context refresh that happens after the backgrounder has initialized, sends a
 * ServiceStartup usage event carrying the build version to the product usage analytics service.
 * Sending is gated by configuration: the event goes out only when saas.enabled or public.enabled
 * is true, and is otherwise dropped silently.
 */
package com.elverel.backgrounder.telemetry;

import com.vallalor.core.config.IAppConfig;
import com.elverel.backgrounder.BackgrounderInitializedEventListener;
import com.elverel.product.usage.analytics.IProductUsageAnalyticsService;
import com.elverel.product.usage.analytics.ProductUsageReportBasedEvent;
import com.elverel.productversion.ProductVersion;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class BackgrounderStartupReporter extends BackgrounderInitializedEventListener {

    private final IProductUsageAnalyticsService m_productUsageAnalyticsService;
    private final IAppConfig m_app;

    @Autowired
    public BackgrounderStartupReporter(IAppConfig app, IProductUsageAnalyticsService productUsageAnalyticsService) {
        m_app = app;
        m_productUsageAnalyticsService = productUsageAnalyticsService;
    }

    @EventListener
    public void handleContextRefreshEvent(ContextRefreshedEvent cre) {
        // The initialized flag comes from the base class, so refreshes before it is set report
        // nothing, and every later refresh reports again.
        if (getBackgrounderHasInitialized()) {
            reportBackgrounderVersion();
        }
    }

    public void reportBackgrounderVersion() {
        final String buildVersion = ProductVersion.getBuildString();

        ProductUsageReportBasedEvent event = new ProductUsageReportBasedEvent();
        event.m_eventType = "ServiceStartup";
        event.m_serviceName = "Backgrounder";
        // The properties hold only the build version, and the singleton map is immutable, so
        // adding entries to it later would throw.
        event.m_properties = Collections.singletonMap("Version", buildVersion);

        reportEventUnauthenticated(event);
    }

    private void reportEventUnauthenticated(ProductUsageReportBasedEvent event) {
        // Only report when a Public or SaaS pod is enabled
        final boolean isPublicOrSaaSPodEnabled = m_app.getBool("saas.enabled") || m_app.getBool("public.enabled");

        if (!isPublicOrSaaSPodEnabled) {
            return;
        }

        m_productUsageAnalyticsService.reportEvent(event);
    }


}
