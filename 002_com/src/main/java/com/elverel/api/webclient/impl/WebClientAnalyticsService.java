/*
 * Exposes one remoted web-client method that takes a report-based product usage event from the
 * "event" payload parameter and passes it to the injected analytics service. The method has no
 * authenticated-user parameter, so no user is attached to the event when it is reported.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.instrumentation.Instrumented;
import com.elverel.product.usage.analytics.IProductUsageAnalyticsService;
import com.elverel.product.usage.analytics.ProductUsageReportBasedEvent;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This service will allow caller to report a telemetry event without user context.
 */
@WebClientApiMethodCollection
@ApiRegistry(teamAlias = "ce-pds")
public class WebClientAnalyticsService {

    /**
     * This is the only collaborator, set once in the constructor, and reportEventUnauthenticated
     * delegates to it.
     */
    private final IProductUsageAnalyticsService m_productUsageAnalyticsService;

    /**
     * Autowired constructor
     */
    @Autowired
    public WebClientAnalyticsService(
        final IProductUsageAnalyticsService productUsageAnalyticsService) {
        m_productUsageAnalyticsService = productUsageAnalyticsService;
    }

    /**
     * Report a report-based event.
     */
    @Instrumented("api.webClient.reportEventUnauthenticated")
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "edpa-telemetry",
        criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "ProductTelemetry"
    )
    public void reportEventUnauthenticated(@PayloadParameter("event") ProductUsageReportBasedEvent event) {
        // The event is handed on as received, with no checking or transformation in this class.
        m_productUsageAnalyticsService.reportEvent(event);
    }
}
