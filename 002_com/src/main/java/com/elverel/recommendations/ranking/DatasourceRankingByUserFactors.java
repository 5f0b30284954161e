/*
 * Supplies the per-datasource values for AbstractDatasourceRanking from the site's implicit ALS
 * factorization model. As the Spring primary bean, it is the algorithm injected where a single
 * IDatasourceRankingAlgorithm is requested, as in DatasourceRanker.
 */
package com.elverel.recommendations.ranking;

import com.vallalor.microservices.context.v1.IActor;
import com.elverel.recommendations.graph.domain.DatasourceEntity;
import com.elverel.recommendations.ml.MLDBService;
import com.elverel.recommendations.ml.factorization.FactorizationModel;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Rank datasources based on the user preferences
 *
 */
@Component
@ExposedRanking
@Primary
public class DatasourceRankingByUserFactors extends com.elverel.recommendations.ranking.AbstractDatasourceRanking {
    private final MLDBService m_mldbService;

    @Inject
    public DatasourceRankingByUserFactors(MLDBService mldbService) {
        m_mldbService = mldbService;
    }

    @Override
    protected Map<Integer, Long> getValueMap(IActor actor, Collection<DatasourceEntity> datasources,
                                             Map<String, String> params) {
        FactorizationModel model = m_mldbService.loadImplicitALSModel(actor.getSiteId());
        // With no model, every datasource is left out, so the base class returns an empty ranking.
        if (model == null) {
            return Collections.emptyMap();
        }

        // Only datasources whose repository URL is a model item get a value. Collectors.toMap
        // throws IllegalStateException if two of them share a remote id.
        return datasources.stream()
                .filter(datasource -> model.hasItem(datasource.getRepositoryUrl()))
                .collect(Collectors.toMap(DatasourceEntity::getRemoteId,
                        ds -> getValue(model, actor.getUserId(), ds)));
    }

    private long getValue(FactorizationModel model, int userId, DatasourceEntity datasource) {
        double score;
        //if user base is too small, use popularity instead
        if (model.getNumUsers() < m_mldbService.personalizationMinimumUsers()) {
            score = model.getPopularityScore(datasource.getRepositoryUrl());
        } else {
            score = model.getPersonalizedScore(userId, datasource.getRepositoryUrl());
        }
        // Certified datasources are ranked higher.
        if (datasource.isCertified()) {
            score += 1.0;
        }
        // Scaled to a long so the base class can compare and report it, truncating toward zero.
        // For example, a certified datasource scoring 0.25 gives 1.25 and then 1250000.
        return (long) (1e6 * score);
    }

    @Override
    protected String getScoreName() {
        return "userFactors";
    }
}
