/*
 * Serves latent factor vectors from the implicit ALS factorization model stored for each site. The
 * model is loaded on every call, and when a site has none, each method returns an empty page or
 * map. Datasources are matched to model items by repository URL, using only the site's published
 * datasources from the graph service, while users are matched by id directly. Each factor response
 * carries the model's creation time as its version.
 */
package com.elverel.recommendations.service;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.elverel.domain.recommendations.RelevanceFactorsResponse;
import com.elverel.recommendations.graph.domain.DatasourceEntity;
import com.elverel.recommendations.graph.service.GraphService;
import com.elverel.recommendations.ml.MLDBService;
import com.elverel.recommendations.ml.factorization.FactorizationModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DatasourceRelevanceFactorsService {
    private final MLDBService m_mldbService;
    private final GraphService m_graphService;

    @Inject
    public DatasourceRelevanceFactorsService(MLDBService mldbService, GraphService graphService) {
        m_mldbService = mldbService;
        m_graphService = graphService;
    }

    @Transactional("graphTransactionManager")
    public PagedResponse<Integer> getFactorizedDatasourcesForSite(int siteId, int pageSize, String pageToken) {
        // An absent token starts at index 0; otherwise the token must parse as a non-negative
        // integer. "20" starts at 20, while "abc" (tryParse gives null) or "-1" fails the
        // precondition with IllegalArgumentException.
        Integer startIndex = Strings.isNullOrEmpty(pageToken) ? Integer.valueOf(0) : Ints.tryParse(pageToken);
        Preconditions.checkArgument(startIndex != null && startIndex >= 0, "Page token has the wrong format");
        FactorizationModel model = m_mldbService.loadImplicitALSModel(siteId);
        if (model == null) return PagedResponse.empty();

        List<String> datasourceUrls = model.getItemIDs();
        // Maps repository URL to remote id for the published datasources the model knows; two
        // datasources sharing a repository URL would make toMap throw IllegalStateException.
        Map<String, Integer> datasourceUrlToRemoteId = m_graphService.findPublishedDatasourcesBySiteId(siteId)
                .filter(d -> model.hasItem(d.getRepositoryUrl()))
                .collect(Collectors.toMap(DatasourceEntity::getRepositoryUrl, DatasourceEntity::getRemoteId));
        // Follows the model's item order; a model item with no matching published datasource
        // becomes null in this list.
        List<Integer> datasourceRemoteIdsFromModel = datasourceUrls.stream().map(datasourceUrlToRemoteId::get).collect(Collectors.toList());

        return PagedResponse.getPage(datasourceRemoteIdsFromModel, pageSize, startIndex);
    }

    @Transactional("graphTransactionManager")
    public Map<Integer, RelevanceFactorsResponse> getDatasourceIdToDatasourceFactors(int siteId, Set<Integer> requestedDatasourceIds) {
        Map<Integer, RelevanceFactorsResponse> datasourceIdToFactors = new HashMap<>();

        FactorizationModel model = m_mldbService.loadImplicitALSModel(siteId);

        if (model == null) {
            return datasourceIdToFactors;
        }

        // Only datasources that are both requested and present in the model get an entry, so
        // unknown or unpublished ids are absent from the result.
        m_graphService.findPublishedDatasourcesBySiteId(siteId)
                .filter(ds -> requestedDatasourceIds.contains(ds.getRemoteId()) && model.hasItem(ds.getRepositoryUrl()))
                .forEach(ds -> datasourceIdToFactors.put(ds.getRemoteId(), createDatasourceFactorsResponse(model, ds)));

        return datasourceIdToFactors;
    }

    @Deprecated
    public Map<Integer, RelevanceFactorsResponse> getDatasourceIdToDatasourceFactors(Map<Integer, Set<Integer>> datasourceIdsGroupedBySiteId) {
        Map<Integer, RelevanceFactorsResponse> result = new HashMap<>();

        datasourceIdsGroupedBySiteId.entrySet().stream()
                .map(e -> getDatasourceIdToDatasourceFactors(e.getKey(), e.getValue()))
                .forEach(result::putAll);

        return result;
    }

    /**
     * Reads only the model, not the graph, and runs without the graph transaction; users the model
     * lacks are left out.
     */
    public Map<Integer, RelevanceFactorsResponse> getUserIdToUserFactors(int siteId, Set<Integer> userIds) {
        Map<Integer, RelevanceFactorsResponse> userIdToFactors = new HashMap<>();

        FactorizationModel model = m_mldbService.loadImplicitALSModel(siteId);
        if (model == null) return userIdToFactors;

        userIds.stream()
                .filter(model::hasUser)
                .forEach(id -> userIdToFactors.put(id, createUserFactorsResponse(model, id)));

        return userIdToFactors;
    }

    @Deprecated
    public Map<Integer, RelevanceFactorsResponse> getUserIdToDatasourceFactors(Map<Integer, Set<Integer>> userIdsGroupedBySiteId) {
        Map<Integer, RelevanceFactorsResponse> result = new HashMap<>();

        userIdsGroupedBySiteId.entrySet().stream()
                .map(e -> getUserIdToUserFactors(e.getKey(), e.getValue()))
                .forEach(result::putAll);

        return result;
    }

    private RelevanceFactorsResponse createDatasourceFactorsResponse(FactorizationModel model, DatasourceEntity datasource) {
        return new RelevanceFactorsResponse(model.getItemFactors(datasource.getRepositoryUrl()), getModelVersion(model));
    }

    private RelevanceFactorsResponse createUserFactorsResponse(FactorizationModel model, Integer userId) {
        return new RelevanceFactorsResponse(model.getUserFactors(userId), getModelVersion(model));
    }

    private String getModelVersion(FactorizationModel model) {
        // The creation time of the model serves as its version.
        return model.getCreatedAt().toString();
    }
}
