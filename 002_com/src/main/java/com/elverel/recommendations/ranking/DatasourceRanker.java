/*
 * Answers a datasource ranking request for the actor's site. It reads the published datasources
 * matching the query's class, server, port and dbname inside a graph transaction and keeps those
 * that hold every requested table. It then narrows them to the ones authorized for recommendation.
 * Finally it passes the remaining datasources, with the query map, to the injected ranking
 * algorithm.
 */
package com.elverel.recommendations.ranking;

import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.recommendations.RankedList;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.graph.domain.DatasourceEntity;
import com.elverel.recommendations.graph.service.GraphService;
import com.elverel.recommendations.service.Authorization;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Ranker that finds the authorized datasources matching the query and ranks
 * them with the default algorithm.
 *
 */
@Component
public class DatasourceRanker implements IDatasourceRanker {
    private final GraphService m_graphService;
    private final Authorization m_authorization;
    private final IDatasourceRankingAlgorithm m_defaultAlgorithm;
    private GraphServiceTransactionHelper m_transactionHelper;

    @Inject
    public DatasourceRanker(GraphService graphService, Authorization authorization,
                            IDatasourceRankingAlgorithm defaultAlgorithm,
                            GraphServiceTransactionHelper transactionHelper) {
        m_graphService = graphService;
        m_authorization = authorization;
        m_defaultAlgorithm = defaultAlgorithm;
        m_transactionHelper = transactionHelper;
    }

    @Override
    @Instrumented("microservice.recommendations.datasourceRelevance.ranker.rankDatasources")
    public RankedList rankDatasources(final IActor actor, final Map<String, String> queryValueMap) {
        Integer siteId = actor.getSiteId();

        // The fetch and table filtering run through the helper bean so that the graph transaction
        // applies. The stream is collected inside the supplier, so all graph reads, including the
        // table filter's connection lookups, happen while the transaction is open.
        Collection <DatasourceEntity> datasources =
            m_transactionHelper.withTransaction(() -> getDatasourcesFilteredByTables(siteId, queryValueMap));
        // Authorization runs after the transaction has closed, on the entities already loaded.
        datasources = m_authorization.getDatasourcesAuthorizedForRecommendation(datasources);

        // Checked only after the lookup and authorization, so those still run when no algorithm is
        // present. The caller then gets an empty RankedList.
        if (null == m_defaultAlgorithm) {
            LoggerFactory.getLogger(getClass().getName())
                         .warn("No default algorithm found for datasource recommendations");
            return new RankedList();
        }

        return m_defaultAlgorithm.rankDatasources(actor, datasources, queryValueMap);
    }

    @Instrumented("microservice.recommendations.datasourceRelevance.getDatasourcesFilteredByTables")
    private Collection<DatasourceEntity> getDatasourcesFilteredByTables(Integer siteId, Map<String, String> queryValueMap) {
        IDatasourceFilter tableFilter = new DatasourceTableFilter(RankingUtils.getTableFilter(queryValueMap));

        // Absent query keys become empty Optionals. A non-numeric port throws
        // NumberFormatException from Integer.parseInt.
        Collection <DatasourceEntity> datasources =
            m_graphService.findPublishedDatasources(siteId,
                                                    Optional.ofNullable(queryValueMap.get("class")),
                                                    Optional.ofNullable(queryValueMap.get("server")),
                                                    Optional.ofNullable(queryValueMap.get("port")).map(Integer::parseInt),
                                                    Optional.ofNullable(queryValueMap.get("dbname")))
                          .filter(tableFilter::isAllowedByDatasourceFilter)
                          .collect(Collectors.toList());

        return datasources;
    }
}
