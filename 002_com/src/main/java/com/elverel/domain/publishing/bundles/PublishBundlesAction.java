/*
 * Publishes a set of bundles in two phases, validation and execution, each handed as a callback to
 * the post-processing handler together with the context's post-processing context. Execution
 * annotates the metric with the sorted bundle IDs, publishes all bundle contents through the
 * publish manager, sends one usage event per published result, schedules extract refreshes for
 * those results and annotates both counts. An exception captured earlier on the shared
 * PublishBundlesContext is rethrown only after all of that has run. Otherwise the bundles
 * container stored on the context is returned.
 */
package com.elverel.domain.publishing.bundles;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.publishing.bundles.interfaces.IPublishActionResult;
import com.elverel.domain.publishing.bundles.interfaces.IPublishBundlesAction;
import com.elverel.domain.publishing.workbook.PublishingPostProcessingHandler;
import com.elverel.domain.site.ISiteService;
import com.elverel.product.usage.analytics.IProductUsageAnalyticsService;
import com.elverel.product.usage.analytics.ProductUsageReportBasedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Publishes bundles of assets per bundle IDs stored under {@link PublishBundlesParams}.
 */
@Component
public class PublishBundlesAction implements IPublishBundlesAction {

    protected Logger m_logger = LoggerFactory.getLogger(PublishBundlesAction.class);

    private final ValidateBundlesActivity m_validateBundlesActivity;
    private final PublishingPostProcessingHandler m_postProcessingHandler;
    private final BundleContentsPublishManager m_bundleContentsPublishManager;
    private final BundleContentsExtractRefreshManager m_bundleContentsExtractRefreshManager;
    private final IProductUsageAnalyticsService m_productUsage;
    private final ISiteService m_siteService;

    /**
     * Constructor injection keeps every collaborator final, and Spring supplies them when it
     * creates the component.
     */
    @Autowired
    public PublishBundlesAction(ValidateBundlesActivity validateBundlesActivity,
                                PublishingPostProcessingHandler postProcessingHandler,
                                BundleContentsPublishManager bundleContentsPublishManager,
                                BundleContentsExtractRefreshManager bundleContentsExtractRefreshManager,
                                IProductUsageAnalyticsService productUsage,
                                ISiteService siteService) {
        m_validateBundlesActivity = validateBundlesActivity;
        m_postProcessingHandler = postProcessingHandler;
        m_bundleContentsPublishManager = bundleContentsPublishManager;
        m_bundleContentsExtractRefreshManager = bundleContentsExtractRefreshManager;
        m_productUsage = productUsage;
        m_siteService = siteService;
    }

    /**
     * Runs only inside the callback built by validate, and passes the authenticated user from the
     * context as its own argument alongside the full context.
     */
    private void validateImpl(IMetric metric, PublishBundlesContext context) {
        m_validateBundlesActivity.validate(
                metric,
                context.getAuthenticatedUser(),
                context);
    }

    @Override
    @PublishingInstrumented(monitorSubCalls = true)
    public void validate(IMetric metric, PublishBundlesContext context) throws Exception {
        // Validation is passed to the handler as a callback rather than run here, with the same
        // post-processing context object that execute later passes for this context.
        m_postProcessingHandler.handleValidate(
                metric,
                () -> validateImpl(metric, context),
                context.getPostProcessingContext());
    }

    /**
     * Order matters: annotation, publishing, telemetry, refresh scheduling, then the rethrow
     * check, so the publish results get reported and scheduled even when the run ends by throwing
     * a captured exception.
     */
    private IContainerParams executeImpl(IMetric metric, PublishBundlesContext context)
            throws Exception {
        // annotate metrics with the IDs of the bundles to be published
        List<String> bundleIds = new ArrayList<>(context.getInput().getBundleIds());
        // Sorts a copy, leaving the caller's list and its order untouched. Sorting makes the annotation
        // independent of input order, e.g. [b, a] is annotated as "a,b".
        Collections.sort(bundleIds, Comparator.naturalOrder());
        String bundleIdsAnnotation = String.join(",", bundleIds);
        // Sorting first means the same bundle set always yields the same annotation, whatever
        // order the IDs were given in.
        metric.annotate("bundle_ids", bundleIdsAnnotation);

        // This single result collection feeds the content count, one telemetry event per entry,
        // and the extract refresh scheduling.
        Collection<IPublishActionResult> publishActionResults =
                m_bundleContentsPublishManager.publishAll(context);

        // annotate metrics with the number of contents reported by publishAll()
        metric.annotate("published_content_count", publishActionResults.size());

        // loop through the list and send telemetry for each entry published
        publishActionResults.stream().forEach(r -> sendTelemetry(r, context));

        // schedule extract refreshes for the published bundle contents
        int scheduledExtractsRefreshCount =
                m_bundleContentsExtractRefreshManager.scheduleExtractsRefresh(context, publishActionResults);

        // annotate metrics with the number of scheduled extracts
        metric.annotate("scheduled_extracts_count", scheduledExtractsRefreshCount);

        // rethrow the captured processing exception, if any
        context.rethrowProcessingExceptionIfExists();

        // Reached only when no exception was captured, and returns null if setBundlesContainer was
        // never called on this context.
        return context.getBundlesContainer();
    }

    /**
     * Shares the post-processing context with validate, so both phases of one publish go through
     * the same handler context object.
     */
    @Override
    @PublishingInstrumented(monitorSubCalls = true)
    public IContainerParams execute(IMetric metric, PublishBundlesContext context)
            throws Exception {
        // The handler returns the callback's result unchanged.
        return m_postProcessingHandler.handleExecute(
                metric,
                () -> executeImpl(metric, context),
                context.getPostProcessingContext());
    }

    /**
     * Builds a fresh property map per result, mixing the result's bundle ID, content type and
     * content LUID with the user and site LUIDs, which are looked up on every call and so repeat
     * across the events of one run.
     */
    private void sendTelemetry(IPublishActionResult result, PublishBundlesContext context) {
        Map<String, Object> eventProperties = new HashMap<String, Object>();
        eventProperties.put("bundleId", result.getBundleId());
        eventProperties.put("contentType", result.getContentType());
        eventProperties.put("contentLUID", result.getContentLuid());
        eventProperties.put("userLUID", context.getAuthenticatedUser().getUser().getLuid());
        eventProperties.put("siteLUID", m_siteService.getSiteLuidOrEmptyStringForUser(
                context.getAuthenticatedUser()));

        ProductUsageReportBasedEvent event = new ProductUsageReportBasedEvent();
        // Every event carries this fixed type, so individual publications are told apart only by
        // their properties.
        event.m_eventType = "bundle_content_published";
        event.m_properties = eventProperties;

        m_productUsage.reportEvent(event);
    }
}
