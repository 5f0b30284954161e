package com.elverel.recommendations.ranking;

import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.recommendations.RankedItem;
import com.elverel.domain.recommendations.RankedList;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.graph.domain.ConnectionEntity;
import com.elverel.recommendations.graph.domain.DatasourceEntity;
import com.elverel.recommendations.representation.RankedListBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Abstract class for performing datasource ranking.  Concrete ranking strategies
 * should derive from this class.
 *
 */
public abstract class AbstractDatasourceRanking implements IDatasourceRankingAlgorithm {

    /**
     * Rank the given datasources.  This method will defer to the derived
     * class to determine the actual numeric value of each ranking.  The
     * numeric value used is called 'value' here.
     *
     * @param actor The site context where the ranking should occur
     * @param datasources The list of datasources to rank
     * @param params Additional params
     *
     * @return A ranked list of the datasources with attached values
     */
    @Override
    @Instrumented("microservice.recommendations.datasourceRelevance.rankingAlgorithm.rankDatasources")
    public RankedList rankDatasources(IActor actor, Collection<DatasourceEntity> datasources,
                                      Map<String, String> params) {
        // Subclasses decide both the values and which datasources take part in the ranking.
        Map<Integer, Long> valueMap = getValueMap(actor, datasources, params);
        // Datasources absent from the value map are dropped before sorting, so the comparator
        // never unboxes a null. Order is highest value first; ties keep the collection's iteration
        // order because sorted is stable on ordered streams.
        List<DatasourceEntity> sortedDatasources =
            datasources.stream()
                       .filter(ds -> valueMap.containsKey(ds.getRemoteId()))
                       .sorted((ds1, ds2) -> Long.compare(valueMap.get(ds2.getRemoteId()),
                                                          valueMap.get(ds1.getRemoteId())))
                       .collect(Collectors.toList());

        RankedListBuilder rankedListBuilder = new RankedListBuilder("datasource");

        // Ranks are 1-based: the pre-increment gives the first item rank 1.
        int i = 0;
        for (DatasourceEntity ds : sortedDatasources) {
            rankedListBuilder.addRankedItem(
                new RankedItem(ds.getName(),
                               ++i,
                               ds.getRemoteIdString(),
                               datasourceDetailsMap(ds, valueMap)));
        }

        return rankedListBuilder.build();
    }

    /**
     * Retrieve a map of datasource IDs to their values.  All datasources that
     * should not be included in the ranking should be excluded from this map.
     *
     * @param actor The site context for the ranking
     * @param datasources The list of datasources to rank
     * @param params Additional REST params
     *
     * @return A map of datasource IDs to their values
     */
    protected abstract Map<Integer, Long> getValueMap(IActor actor, Collection<DatasourceEntity> datasources,
                                                      Map<String, String> params);

    private Map<String, String> datasourceDetailsMap(DatasourceEntity ds, Map<Integer, Long> valueMap) {
        Map<String, String> details = new HashMap<>();
        Set<ConnectionEntity> connections = ds.getConnections();
        // A connection id is reported only when it is unambiguous; datasources with zero or
        // several connections omit the key.
        if (connections.size() == 1) {
            int connectionId = connections.iterator().next().getDataConnectionId();
            details.put("connectionId", Integer.toString(connectionId));
        }
        details.put("repositoryUrl", ds.getRepositoryUrl());
        // Every datasource reaching here passed the containsKey filter, so the value is present.
        details.put(getScoreName(), Long.toString(valueMap.get(ds.getRemoteId())));
        return details;
    }

    /**
     * Get the name for the score used to rank the datasources.  This string
     * will be put into the RankedItem details.
     *
     * @return The score name to add to the ranked item
     */
    protected abstract String getScoreName();
}
