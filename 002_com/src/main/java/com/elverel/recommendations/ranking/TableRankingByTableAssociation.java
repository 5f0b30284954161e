/*
 * Supplies the score map for association-based ranking. It derives the canonical connection from
 * the query parameters and gathers the tables in use and the multi-column join setting through
 * inherited helpers. It then hands all of these, together with the candidate tables, to the table
 * recommender.
 */
package com.elverel.recommendations.ranking;

import com.elverel.recommendations.graph.service.IHostnameCanonicalizer;
import com.elverel.recommendations.ml.associations.JoinRecommender;
import com.elverel.recommendations.ml.associations.TableRecommender;

import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class TableRankingByTableAssociation extends AbstractTableRankingByML
{
    /**
     * This recommender produces the per-table scores that getScoring returns unchanged.
     */
    private final TableRecommender              m_tableAssociationRecommender;

    @Inject
    public TableRankingByTableAssociation( TableRecommender tableAssociationRecommender,
                                           IHostnameCanonicalizer hostnameCanonicalizer,
                                           JoinRecommender joinRecommender )
    {
        super( hostnameCanonicalizer, joinRecommender );
        this.m_tableAssociationRecommender = tableAssociationRecommender;
    }

    @Override
    protected Map<String, Double> getScoring( Collection<String> tables, Map<String, String> queryParams )
    {
        // This is computed first because it also writes the canonical server back into
        // queryParams, and that same map is then passed to the inherited helpers.
        final String connection = RankingUtils.getFullyQualifiedConnectionName( queryParams, m_hostnameCanonicalizer );
        final Collection<String> tablesUsed = getTablesUsed( connection, queryParams );
        final boolean allowMultiColumnJoin = isMultiColumnJoinAllowed( queryParams );

        return m_tableAssociationRecommender.getScoring( connection, tablesUsed, tables, allowMultiColumnJoin );
    }

}
