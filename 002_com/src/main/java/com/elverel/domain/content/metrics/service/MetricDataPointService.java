/*
 * Fetches data points for a set of metrics on behalf of a user and packs them into a batch of
 * per-item JSON results or errors. getDataPointsByIds first narrows the requested ids to the
 * metrics the metric service returns for that user. getDataPointsBatch then streams responses from
 * the metrics gateway, sorts them into results and errors by metric luid, and walks the permitted
 * metrics so that each one gets either data points or an error. Gateway errors become
 * TableauServerException, and JSON that fails to parse becomes an internal error for that metric
 * alone.
 */
package com.elverel.domain.content.metrics.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.metrics.edge.p4.ErrorMessage;
import com.vallalor.metrics.edge.p4.GetMetricDataPointsStreamResponse;
import com.vallalor.metrics.edge.p4.MetricDataPointsJson;
import com.vallalor.utils.assertions.ObjectAssertions;
import com.vallalor.utils.preconditions.ObjectPreconditions;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.IMetricDataPointsBatch;
import com.elverel.domain.content.metrics.MetricDataPointsBatchImpl;
import com.elverel.domain.content.metrics.exceptions.errorcodes.MetricErrorCode;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MetricDataPointService implements IMetricDataPointService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricDataPointService.class);

    /**
     * Shared static Jackson mapper, used here only for readTree parsing, so one instance serves
     * every call.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Empty JSON object sent to the gateway when the caller passes no query.
     */
    private static final String SELECT_ALL_QUERY = "{}";

    private final IMetricService m_metricService;
    private final MetricGatewayService m_gateway;
    private final ISiteService m_siteService;
    private final IFeatureActivationService m_featureActivationService;

    public MetricDataPointService(IMetricService metricService, MetricGatewayService metricsGateway, ISiteService siteService, IFeatureActivationService featureActivationService) {
        m_metricService = metricService;
        m_gateway = metricsGateway;
        m_siteService = siteService;
        m_featureActivationService = featureActivationService;
    }

    @Override
    public IMetricDataPointsBatch getDataPointsByIds(IAuthenticatedUser user, Collection<Integer> itemIds, String query) {
        ObjectPreconditions.requireNotNull(user, "user");

        MetricDataPointsBatchImpl.Builder batchBuilder = MetricDataPointsBatchImpl.newBuilder();
        // Null or empty ids return an empty batch without calling the metric service or the
        // gateway.
        if (itemIds == null || itemIds.isEmpty()) {
            return batchBuilder.build();
        } else {
            List<IMetric> permittedMetrics = m_metricService.getMetricsForIds(user, itemIds);

            // If no ids come back as permitted, every requested id is reported as not found, keyed
            // by its string form; for example, ids 5 and 9 give errors under "5" and "9".
            if (permittedMetrics == null || permittedMetrics.isEmpty()) {
                itemIds.forEach(itemId ->
                        batchBuilder.withError(Integer.toString(itemId), new TableauServerException(MetricErrorCode.METRIC_NOT_FOUND, "Not Found"))
                );
                return batchBuilder.build();
            } else {
                return getDataPointsBatch(user, permittedMetrics, query, batchBuilder);
            }
        }
    }

    private IMetricDataPointsBatch getDataPointsBatch(IAuthenticatedUser user, List<IMetric> metrics, String query, MetricDataPointsBatchImpl.Builder batchBuilder) {
        ObjectAssertions.assertNotNull(user, "user");
        ObjectAssertions.assertNotNull(metrics, "metrics");
        ObjectAssertions.assertNotNull(batchBuilder, "batchBuilder");

        // The site is taken from the first metric only, so the batch treats all permitted metrics
        // as sharing one site. The list is non-empty here because the caller checked it.
        ISite site = m_siteService.getSite(user, metrics.get(0).getSiteId());
        List<String> permittedMetricLuids = metrics.stream().map(IContentItem::getLuid).collect(Collectors.toList());

        Map<String, MetricDataPointsJson> itemResults = new HashMap<>();
        Map<String, ErrorMessage> itemErrors = new HashMap<>();

        Iterator<GetMetricDataPointsStreamResponse> responses = m_gateway.getMetricDataPoints(user, site.getLuid(), permittedMetricLuids, queryOrDefault(query));
        // Responses are keyed by metric luid, so a later response for the same luid overwrites an
        // earlier one in its map.
        responses.forEachRemaining(response -> {
            if (response.hasErrorMessage()) {
                itemErrors.put(response.getMetricLuid(), response.getErrorMessage());
            } else {
                itemResults.put(response.getMetricLuid(), response.getDataPoints());
            }
        });

        // A result wins over an error when a luid appears in both maps. The outcome is keyed by
        // metric id, not by luid.
        for (IMetric metric : metrics) {
            String metricLuid = metric.getLuid();
            if (itemResults.containsKey(metricLuid)) {
                putResult(batchBuilder, metric.getId(), itemResults.get(metricLuid));
            } else if (itemErrors.containsKey(metricLuid)) {
                batchBuilder.withError(metric.getId(), convertError(itemErrors.get(metricLuid)));
            } else {
                // Metrics missing from the responses are reported as not found.
                batchBuilder.withError(metric.getId(), new TableauServerException(MetricErrorCode.METRIC_NOT_FOUND, "Not Found"));
            }
        }
        return batchBuilder.build();
    }

    private TableauServerException convertError(ErrorMessage error) {
        // Non-positive gateway codes fall back to the unknown-error code. For example, code 0 or
        // -3 maps to METRIC_ERROR_UNKNOWN, while 7 passes through unchanged.
        IErrorCode errorCode = () -> {
            if (error.getCode() > 0) {
                return error.getCode();
            } else {
                return MetricErrorCode.METRIC_ERROR_UNKNOWN.getErrorCode();
            }
        };
        return new TableauServerException(errorCode, error.getMessage());
    }

    private String queryOrDefault(String query) {
        if (query != null) {
            return query;
        } else {
            return SELECT_ALL_QUERY;
        }
    }

    /**
     * Parsing happens per metric, so a malformed payload turns only that metric into an internal
     * error carrying the parser's message, and the rest of the batch is unaffected.
     */
    private void putResult(MetricDataPointsBatchImpl.Builder batchBuilder, int metricId, MetricDataPointsJson result) {
        try {
            JsonNode dataPoints = MAPPER.readTree(result.getJson());
            batchBuilder.withDataPoints(metricId, dataPoints);
        } catch (Exception e) {
            batchBuilder.withError(metricId, new TableauServerException(MetricErrorCode.METRIC_INTERNAL_ERROR, e.getMessage()));
        }
    }
}
