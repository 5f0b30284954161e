package com.elverel.domain.content.metrics.workers;

import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.metrics.IMetric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class MetricUpdatePrioritizer
{
    /**
     * Prioritizes metrics by incomplete refresh attempts.
     * The metrics are grouped by their count of incomplete refresh attempts, groups with fewer attempts first.
     * Within each group the metrics are sorted by LUID and then rotated by an offset derived from the attempt count,
     *      so repeated passes do not always start with the same metrics.
     * Lists with fewer than two metrics are returned unchanged.
     */

    static List<IMetric> getPrioritizedMetrics(List<IMetric> metrics)
    {

        // A null list is also returned as is.
        return metrics != null && metrics.size() >= 2 ?
               metrics.stream()
                    .collect(Collectors.groupingBy(IMetric::getIncompleteRefreshAttempts)) // group by count of incomplete refreshes
                    .entrySet()
                    .stream()
                    .sorted(Comparator.comparing(Map.Entry::getKey)) // starting with Metrics with low count of refresh attempts
                    .flatMap(mapEntry -> {
                        // sort by LUID and rotate to a start position derived from the attempt count
                        List<IMetric> metricList = new ArrayList<>(mapEntry.getValue());
                        metricList.sort(Comparator.comparing(IContentItem::getLuid)); //metricList is now sorted
                        // The rotation distance is 1 minus the attempt count. A count of 0 moves
                        // the last metric to the front, 1 leaves the LUID order, and 3 starts at
                        // the third metric. Distances larger than the group size wrap modulo the
                        // size.
                        Collections.rotate(metricList, -1 * (mapEntry.getKey()-1)) ;  //metricList is now rotated to a start offset
                        return metricList.stream();
                    })
                    .collect(Collectors.toList()) :
               metrics;
    }
}
