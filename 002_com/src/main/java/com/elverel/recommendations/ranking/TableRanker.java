/*
 * Ranks a set of table names for one connection and returns the built relevance response. The
 * connection name is derived from the query map first, which also rewrites the map's server entry.
 * Each known table is then qualified with that connection. The qualified names and the same map go
 * to the injected ranking algorithm, and the builder it returns produces the result.
 */
package com.elverel.recommendations.ranking;

import com.elverel.domain.recommendations.TableRelevanceResponse;
import com.elverel.recommendations.graph.domain.TableEntity;
import com.elverel.recommendations.graph.service.IHostnameCanonicalizer;
import com.elverel.recommendations.representation.TableRelevanceResponseBuilder;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TableRanker implements ITableRanker
{
    private static final Logger             LOGGER = LoggerFactory.getLogger( TableRanker.class );

    /**
     * This is the strategy that scores the qualified tables, and it is chosen by injection rather
     * than fixed here.
     */
    private final ITableRankingAlgorithm    m_algorithm;
    private final IHostnameCanonicalizer    m_hostnameCanonicalizer;

    @Inject
    public TableRanker( IHostnameCanonicalizer hostnameCanonicalizer, ITableRankingAlgorithm algorithm )
    {
        m_hostnameCanonicalizer = hostnameCanonicalizer;
        m_algorithm = algorithm;
    }

    @Override
    public TableRelevanceResponse rankTables( Map<String, String> queryValueMap, Collection<String> knownTables )
    {
        // This must run before the algorithm call. It canonicalizes the map's server entry in
        // place, so the algorithm receives the map holding the canonical value.
        final String fqConnectionName = RankingUtils.getFullyQualifiedConnectionName( queryValueMap, m_hostnameCanonicalizer );
        // The names are collected into a list, not a set, so the order and any repeated names from
        // knownTables carry through to the algorithm.
        Collection<String> fqTableNames = knownTables.stream()
                                                     .map( tableName -> TableEntity.buildFullyQualifiedTable( fqConnectionName,
                                                                                                             tableName ) )
                                                     .collect( Collectors.toList() );

        LOGGER.info( "Ranking " + knownTables.size() + " tables" );
        TableRelevanceResponseBuilder tableRelevanceBuilder = m_algorithm.rankTables( fqTableNames, queryValueMap );
        LOGGER.info( "Building table relevance response" );
        return tableRelevanceBuilder.build();
    }
}
