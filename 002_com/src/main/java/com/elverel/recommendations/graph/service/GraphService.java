/*
 * Read-only service that finds datasources by site, by connection attributes or by remote id. Each
 * method delegates to GraphDatasourceRepository. findPublishedDatasources first turns empty
 * Optionals into nulls and passes the server through the injected hostname canonicalizer, so that
 * different spellings of one host compare alike.
 */
package com.elverel.recommendations.graph.service;

import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.graph.domain.DatasourceEntity;
import com.elverel.recommendations.graph.repository.GraphConnectionRepository;
import com.elverel.recommendations.graph.repository.GraphDatasourceRepository;
import com.elverel.recommendations.graph.repository.GraphJoinsRepository;
import com.elverel.recommendations.graph.repository.GraphWorkbookRepository;

import java.util.Optional;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.persistence.EntityManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class GraphService {
    private final EntityManagerFactory m_entityManagerFactory;
    private final GraphConnectionRepository m_graphConnectionRepository;
    private final GraphDatasourceRepository m_graphDatasourceRepository;
    private final GraphWorkbookRepository m_graphWorkbookRepository;
    private final GraphJoinsRepository m_graphJoinsRepository;
    /**
     * Whichever IHostnameCanonicalizer bean Spring injects decides how server names are normalised
     * before matching.
     */
    private final IHostnameCanonicalizer m_hostnameCanonicalizer;

    private static final Logger LOGGER = LoggerFactory.getLogger(GraphService.class);

    private final String m_workbooksTableName = "rec_workbooks";
    private final String m_datasourcesTableName = "rec_datasources";

    @Inject
    public GraphService(@Qualifier("graphEntityManagerFactory") EntityManagerFactory entityManagerFactory,
                        GraphConnectionRepository graphConnectionRepository,
                        GraphDatasourceRepository graphDatasourceRepository,
                        GraphWorkbookRepository graphWorkbookRepository,
                        GraphJoinsRepository graphJoinsRepository,
                        IHostnameCanonicalizer hostnameCanonicalizer) {

        m_entityManagerFactory = entityManagerFactory;
        m_graphConnectionRepository = graphConnectionRepository;
        m_graphDatasourceRepository = graphDatasourceRepository;
        m_graphWorkbookRepository = graphWorkbookRepository;
        m_graphJoinsRepository = graphJoinsRepository;
        m_hostnameCanonicalizer = hostnameCanonicalizer;
    }

    /**
     * Example: databaseKind "postgres" with the other Optionals empty passes kind "postgres" and
     * nulls elsewhere. By the interface contract, a null server comes back unchanged, so the
     * server, port and database filters all stay off. The returned Stream is still backed by the
     * query and must be closed by the caller inside a transaction.
     */
    @Instrumented("dao.recommendations-graphservice.findPublishedDatasources")
    public Stream<DatasourceEntity> findPublishedDatasources(Integer siteId, Optional<String> databaseKind,
                                                             Optional<String> server, Optional<Integer> port,
                                                             Optional<String> databaseName) {
        return m_graphDatasourceRepository.findPublishedDistinctMatchingDatasources(siteId,
                databaseKind.orElse(null), m_hostnameCanonicalizer.canonicalize(server.orElse(null)),
                port.orElse(null), databaseName.orElse(null));    }

    /**
     * Unlike findPublishedDatasources, this applies no connection join and no filtering beyond the
     * site.
     */
    public Stream<DatasourceEntity> findPublishedDatasourcesBySiteId(Integer siteId) {
        return m_graphDatasourceRepository.findPublishedDatasourcesBySiteId(siteId);
    }

    /**
     * Yields null when no datasource has that remote id.
     */
    public DatasourceEntity findDatasourceByRemoteId(int datasourceId) {
        return m_graphDatasourceRepository.findDistinctDatasourceByRemoteId(datasourceId);
    }

}
