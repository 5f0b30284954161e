/*
 * Turns a remote datasource into a recommendations datasource entity. transactionalPreload reads
 * the remote record. load then copies that record's metadata and first data connection into a new
 * entity, downloads the datasource file, parses it, and hands the entity and the parser to the
 * datasource builder. shouldReload re-reads the remote record and compares its certified flag and
 * last-published time with a stored entity to decide whether that work must be repeated. Each step
 * uses the shared remote datasource service with the caller's authenticated user.
 */
package com.elverel.domain.content.recommendations.datasources;

import com.elverel.domain.content.recommendations.FileContentsReaderFactory;
import com.elverel.domain.content.recommendations.IFeatureFlags;
import com.elverel.domain.content.recommendations.TimeLogger;
import com.elverel.domain.content.recommendations.parser.DatasourceParser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.graph.domain.RecommendationsConnectionEntity;
import com.elverel.recommendations.graph.domain.RecommendationsDatasourceEntity;
import com.elverel.recommendations.remote.interfaces.content.IRemoteDataConnection;
import com.elverel.recommendations.remote.interfaces.content.IRemoteDatasource;
import com.elverel.recommendations.remote.interfaces.content.IRemoteDatasourceService;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Builds {@link RecommendationsDatasourceEntity} objects from remote datasources and
 * their datasource files.
 */
@Component
public class DatasourceEntityLoader implements IDatasourceEntityLoader
{
    /**
     * Receives the metadata-only entity and a parser over the file contents in load, and returns
     * the entity that load hands back.
     */
    private final DatasourceBuilder m_datasourceBuilder;
    /**
     * Supplies remote datasource records, their data connections and the datasource file download.
     */
    private final IRemoteDatasourceService m_datasourceService;
    /**
     * Opens the downloaded file for reading; load closes the reader it returns once building
     * finishes or fails.
     */
    private final FileContentsReaderFactory m_fileContentsReaderFactory;

    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceEntityLoader.class);

    @Autowired
    public DatasourceEntityLoader(
            final IRemoteDatasourceService datasourceService,
            final DatasourceBuilder datasourceBuilder,
            final FileContentsReaderFactory fileContentsReaderFactory)
    {
        m_datasourceService = datasourceService;
        m_datasourceBuilder = datasourceBuilder;
        m_fileContentsReaderFactory = fileContentsReaderFactory;
    }

    /**
     * Fetches the remote record again on each call and reports true when its certified flag or
     * last-published time differs from the stored entity. Objects.equals counts two nulls as
     * equal, so a time missing on both sides does not force a reload.
     */
    @Override
    public boolean shouldReload(final RecommendationsDatasourceEntity recommendationsEntity,
                                final IRemoteAuthenticatedUser spUser)
    {
        final IRemoteDatasource wgDatasource =
                m_datasourceService.getDatasource(spUser, recommendationsEntity.getRemoteId());
        return !Objects.equals(wgDatasource.getIsCertified(), recommendationsEntity.isCertified())
                || !Objects.equals(wgDatasource.getLastPublishedAt(), recommendationsEntity.getLastPublishedTime());
    }

    /**
     * Reads the remote datasource in a repeatable-read transaction.
     */
    @Override
    @Transactional(isolation = Isolation.REPEATABLE_READ)
    @Instrumented("service.recommendations.datasourceLoader.transactionalPreload")
    public IRemoteDatasource transactionalPreload(
        final Integer id, final IRemoteAuthenticatedUser spUser)
    {
        // Spring applies the REPEATABLE_READ transaction only when this method is called through
        // the bean proxy; a call from inside this class would run without it.
        final TimeLogger timeLogger = new TimeLogger(LOGGER);
        // The workgroup datasource will not be re-read during `.load()`.
        final IRemoteDatasource wgDatasource =
                m_datasourceService.getDatasource(spUser, id);
        timeLogger.log(String.format("Read workgroup for datasource %s", id));

        return wgDatasource;
    }


    /**
     * Works in three steps: metadata and connection from the remote record, then the file
     * download, then parsing and building from the file contents. Failures surface as exceptions
     * rather than a null result.
     */
    @Override
    @Instrumented("service.recommendations.datasourceLoader.load")
    public RecommendationsDatasourceEntity load(final IRemoteDatasource wgDatasource,
                                                final IRemoteAuthenticatedUser spUser,
                                                final IFeatureFlags featureFlags)
            throws Exception
    {
        final TimeLogger timeLogger = new TimeLogger(LOGGER);

        final RecommendationsDatasourceEntity datasourceEntity =
                datasourceEntityFromWorkgroupDatasource(wgDatasource, spUser);

        // The file is located by the record's repository URL, not by a fresh lookup by id.
        final File tds = m_datasourceService.getDatasourceFile(
                spUser, wgDatasource.getRepositoryUrl(), false, null);
        // Thread.interrupted() also clears the interrupt flag, which is carried on as the thrown
        // InterruptedException. Because this check comes before the null test, an interrupted
        // fetch that returned no file is reported as an interruption.
        if (Thread.interrupted()) {
            throw new InterruptedException("Recommendations loader thread is interrupted while fetching file.");
        }

        // A missing file ends the load here, before any reader is opened.
        if (tds == null) {
            throw new RuntimeException("Could not fetch datasource file for datasource id " + wgDatasource.getId());
        }
        timeLogger.log(String.format("Retrieve file for datasource %s", wgDatasource.getId()));

        // The two resources close in reverse order, stream first and then reader, whether the
        // builder returns or throws.
        try (FileContentsReaderFactory.IFileContentsReader reader = m_fileContentsReaderFactory.createForDatasource(tds)) {
            try (InputStream is = reader.getInputStream()) {
                // The feature flags passed to load reach the parser here, and the parser reads
                // through a buffered wrapper around the reader's stream.
                final IDatasourceParser datasourceParser = new DatasourceParser(new BufferedInputStream(is), featureFlags);
                timeLogger.log(String.format("Created parser for datasource %s", wgDatasource.getId()));
                // The builder receives the entity created above, so the remote metadata and
                // connection it already holds are part of its input.
                final RecommendationsDatasourceEntity ds = m_datasourceBuilder.datasource(datasourceEntity, datasourceParser);
                timeLogger.log(String.format("Parsed datasource %s", wgDatasource.getId()));
                return ds;
            }
        }
    }

    /**
     * Identifies this loader's kind of resource with the fixed string datasource.
     */
    @Override
    public String getResourceType() {
        return "datasource";
    }

    /**
     * Copies name, remote id, repository URL, site id, last-published time and certified flag,
     * then attaches a connection entity holding only the id of the first data connection the
     * service lists. Any further connections are not recorded.
     */
    @Override
    public RecommendationsDatasourceEntity datasourceEntityFromWorkgroupDatasource(
            final IRemoteDatasource datasource, final IRemoteAuthenticatedUser spUser) {

        final RecommendationsDatasourceEntity datasourceEntity = new RecommendationsDatasourceEntity();
        datasourceEntity.setName(datasource.getName());
        datasourceEntity.setRemoteId(datasource.getId());
        datasourceEntity.setRepositoryUrl(datasource.getRepositoryUrl());
        datasourceEntity.setSiteId(datasource.getSiteId());
        datasourceEntity.setLastPublishedTime(datasource.getLastPublishedAt());
        datasourceEntity.setCertified(datasource.getIsCertified());

        final List<IRemoteDataConnection> connections = m_datasourceService.getDataConnectionsForDatasource(spUser,datasource.getId());
        // An empty connection list makes next() throw NoSuchElementException, so a datasource with
        // no data connections cannot become an entity.
        final IRemoteDataConnection firstConnection = connections.iterator().next();
        final RecommendationsConnectionEntity connectionEntity = new RecommendationsConnectionEntity();
        connectionEntity.setDataConnectionId(firstConnection.getId());
        datasourceEntity.addConnection(connectionEntity);
        return datasourceEntity;
    }
}
