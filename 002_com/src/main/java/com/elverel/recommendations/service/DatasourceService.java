/*
 * Answers per-datasource queries for an actor: a page of fields ordered by usage from the ML
 * store, or the table-type tables of the datasource's connections from the graph. Both paths first
 * check READ and CONNECT permission remotely, then load the datasource by remote id and reject an
 * actor from another site, so the permission check always comes before any data is read.
 */
package com.elverel.recommendations.service;

import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.recommendations.FieldResponse;
import com.elverel.domain.recommendations.TableResponse;
import com.elverel.recommendations.exceptions.InsufficientPermissionsException;
import com.elverel.recommendations.graph.domain.DatasourceEntity;
import com.elverel.recommendations.graph.service.GraphService;
import com.elverel.recommendations.ml.MLDBService;
import com.elverel.recommendations.ml.domain.RankedDatasourceFieldEntity;
import com.elverel.recommendations.representation.FieldResponseFactory;
import com.elverel.recommendations.representation.FieldsResponseBuilder;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DatasourceService {
    private final GraphService m_graphService;
    private final MLDBService m_mldbService;
    private final Authorization m_authorization;

    @Inject
    public DatasourceService(
            GraphService graphService,
            MLDBService mldbService,
            Authorization authorization) {
        m_graphService = graphService;
        m_mldbService = mldbService;
        m_authorization = authorization;
    }

    public PagedResponse<FieldResponse> getFields(IActor actor, String datasourceId, int pageSize, String startingPageToken) {
        // A page size of 0 falls back to 5 fields per page.
        if (pageSize == 0){
            pageSize = 5;
        }
        int startingPage = 0;
        // The token is a page number; a non-numeric token makes Integer.valueOf throw
        // NumberFormatException, as does a non-numeric datasourceId below.
        if (startingPageToken != null && !startingPageToken.isEmpty()){
            startingPage = Integer.valueOf(startingPageToken);
        }
        m_authorization.throwIfUserIsUnauthorizedForDatasource(Integer.valueOf(datasourceId));

        DatasourceEntity datasource = m_graphService.findDatasourceByRemoteId(Integer.valueOf(datasourceId));
        // Even when permission was granted, the datasource is rejected if its site differs from
        // the actor's site.
        if (datasource.getSiteId().intValue() != actor.getSiteId()) {
            throw new InsufficientPermissionsException("Cannot view fields: Actor belongs to a different site from the datasource.");
        }
        Page<RankedDatasourceFieldEntity> pagedFields = m_mldbService.getPagedFieldsByUsage(datasource.getRemoteId(), startingPage, pageSize);
        FieldsResponseBuilder fieldsBuilder = new FieldsResponseBuilder();
        pagedFields.getContent().stream().forEach(
                (field) -> fieldsBuilder.addField(FieldResponseFactory.makeResponse(field.getFieldName(), field.getUsage())));
        List<FieldResponse> fields = fieldsBuilder.build().getFields();

        // The next token is the next page number, for example "3" after page 2, and an empty
        // string once the last page is reached.
        String nextPageToken = pagedFields.hasNext() ? String.valueOf(pagedFields.nextPageable().getPageNumber()) : "";

        return new PagedResponse<>(fields, nextPageToken);
    }

    /**
     * Runs in the graph transaction while walking the datasource's connections and their tables.
     */
    @Transactional("graphTransactionManager")
    public List<TableResponse> getTables(IActor actor, String datasourceId) {

        m_authorization.throwIfUserIsUnauthorizedForDatasource(Integer.valueOf(datasourceId));

        DatasourceEntity datasource = m_graphService.findDatasourceByRemoteId(Integer.valueOf(datasourceId));
        if (datasource.getSiteId().intValue() != actor.getSiteId()) {
            throw new InsufficientPermissionsException("Cannot view tables: Actor belongs to a different site from the datasource.");
        }

        // Flattens every connection's table-type tables into one list of fully qualified names, in
        // connection order; a table present in two connections appears twice.
        return datasource.getConnections().stream()
                .flatMap(conn -> conn.getTablesTypeTableOnly().stream())
                .map(table -> new TableResponse(table.getFullyQualifiedTable()))
                .collect(Collectors.toList());
    }

}
