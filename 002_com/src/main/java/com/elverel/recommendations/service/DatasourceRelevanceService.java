/*
 * Ranks datasources for an actor from free-form query parameters by delegating to the injected
 * ranker, after a guard on those parameters. Failures are logged together with the parameters and
 * rethrown unchanged.
 */
package com.elverel.recommendations.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.recommendations.RankedList;
import com.elverel.recommendations.ranking.IDatasourceRanker;
import com.elverel.recommendations.representation.RankedListBuilder;
import com.elverel.recommendations.util.LogUtil;

import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DatasourceRelevanceService {
    private final IDatasourceRanker m_dsRanker;
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceRelevanceService.class);

    @Inject
    public DatasourceRelevanceService(IDatasourceRanker dsRanker) {
        m_dsRanker = dsRanker;
    }

    public RankedList getDatasourceRelevance(IActor actor, Map<String, String> queryValueMap) {
        try {
            // A server parameter is required unless class is bigquery. {class=postgres} without
            // server yields an empty datasource list, while {class=bigquery} reaches the ranker.
            if (!"bigquery".equals(queryValueMap.get("class")) && !queryValueMap.containsKey("server")){
                LOGGER.info(LogUtil.formatMapWithMessagePrefix("Cannot get datasource relevance because the required server parameter was not specified. The parameters were: ", queryValueMap));
                return new RankedListBuilder("datasource").build();
            }

            return m_dsRanker.rankDatasources(actor,queryValueMap);
        } catch (Exception e) {
            LOGGER.error(LogUtil.formatMapWithMessagePrefix("Exception while executing datasource relevance query, with parameters", queryValueMap), e);
            throw e;
        }
    }

}
