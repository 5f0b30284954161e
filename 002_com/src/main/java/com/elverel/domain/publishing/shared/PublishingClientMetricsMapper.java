package com.elverel.domain.publishing.shared;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.publishing.metrics.contracts.IMetric;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PublishingClientMetricsMapper
{
    private static Logger s_logger = LoggerFactory.getLogger(PublishingClientMetricsMapper.class);

    /**
     * This code populates the publishing-client-metric JSON field into the standard metric model P, using a try-catch
     * block for every JSON dynamic deserialization, since failures in the deserialization of the JSON should not really
     * block the publishing process
     * 
     * @param metric the actual metric
     * @param clientMetricJson The JSON to be deserialized
     */
    public static void populatePublishingClientMetrics(final IMetric metric, final String clientMetricJson)
    {
        // Null or empty input is only logged, and the metric is left untouched.
        if (StringUtils.isEmpty(clientMetricJson))
        {
            s_logger.info("PublishingClientMetric JSON is empty or null");
            return;
        }
        ObjectMapper mapper = new ObjectMapper();
        try
        {
            JsonNode node = mapper.readValue(clientMetricJson, JsonNode.class);
            if (node != null)
            {
                // If the field is absent, get() returns null and this line throws. The catch below
                // logs that like any other parse failure.
                String meticString = node.get("publishing-client-metric").toString();
                if (meticString != null)
                {
                    // The field is serialized back to text and read as a map, so it must be a JSON
                    // object. Each top-level key becomes one annotation, and nested values stay as
                    // maps or lists.
                    Map<String, Object> clientMetricMap = mapper.readValue(meticString,
                        new TypeReference<Map<String, Object>>()
                        {
                        });
                    clientMetricMap.forEach((k, v) -> metric.annotate(k, v));
                }
                else
                {
                    s_logger.error("publishing-client-metric JSON is null");
                    s_logger.info(clientMetricJson);
                }
            }
            else
            {
                s_logger.error("Could not parse PublishingClientMetric sent by the client");
                s_logger.info(clientMetricJson);
            }
        }
        catch (Exception e)
        {
            // Failures are logged, never rethrown, so publishing continues. The raw JSON is logged
            // at info level.
            s_logger.error("Could not parse PublishingClientMetric sent by the client");
            s_logger.info(clientMetricJson);
        }
    }
}
