/*
 * Builds one shared ContentTypeFieldMapper for metric content, which translates metric domain
 * field names into content-exploration field names. The map is filled once during class
 * initialization.
 */
package com.elverel.domain.content.metrics;

import com.elverel.domain.content.ContentType;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FieldMapper;

import java.util.HashMap;
import java.util.Map;

public class MetricFieldMappers {

    /**
     * Initialized during class loading, so buildMetricFieldNamesMap runs once and every caller
     * shares this mapper.
     */
    public static final ContentTypeFieldMapper MAPPER = new ContentTypeFieldMapper(ContentType.METRIC, new FieldMapper(buildMetricFieldNamesMap()));

    private static Map<String, String> buildMetricFieldNamesMap() {
        final Map<String, String> metricDomainToContentExplorationFieldNames = new HashMap<>();
        metricDomainToContentExplorationFieldNames.put("name", "title");
        metricDomainToContentExplorationFieldNames.put("project", "projectId");
        metricDomainToContentExplorationFieldNames.put("projectName", "containerName");
        metricDomainToContentExplorationFieldNames.put("createdAt", "createdTime");
        metricDomainToContentExplorationFieldNames.put("updatedAt", "modifiedTime");
        // The three hit totals map fixed month spans onto relative span names: one month goes to
        // small, three months to medium and twelve months to large.
        metricDomainToContentExplorationFieldNames.put("hitsLastOneMonthTotal", "hitsSmallSpanTotal");
        metricDomainToContentExplorationFieldNames.put("hitsLastThreeMonthsTotal", "hitsMediumSpanTotal");
        metricDomainToContentExplorationFieldNames.put("hitsLastTwelveMonthsTotal", "hitsLargeSpanTotal");
        return metricDomainToContentExplorationFieldNames;
    }

}
