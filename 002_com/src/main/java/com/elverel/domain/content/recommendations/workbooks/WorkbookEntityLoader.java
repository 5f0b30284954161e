/*
 * Builds a RecommendationsWorkbookEntity for a remote workbook in two stages. transactionalPreload
 * reads the workbook record and its datasources in one transaction and returns them as a pair.
 * load takes that pair, downloads and parses the workbook file, converts each remote datasource
 * through the datasource entity loader, and passes everything to WorkbookBuilder. shouldReload
 * compares last-published times so a stored entity is rebuilt only when the remote workbook
 * differs. load expects the entry that transactionalPreload produced.
 */
package com.elverel.domain.content.recommendations.workbooks;

import com.elverel.domain.content.recommendations.FileContentsReaderFactory;
import com.elverel.domain.content.recommendations.IFeatureFlags;
import com.elverel.domain.content.recommendations.TimeLogger;
import com.elverel.domain.content.recommendations.datasources.IDatasourceEntityLoader;
import com.elverel.domain.content.recommendations.parser.WorkbookParser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.graph.domain.RecommendationsDatasourceEntity;
import com.elverel.recommendations.graph.domain.RecommendationsWorkbookEntity;
import com.elverel.recommendations.remote.interfaces.content.IRemoteDatasource;
import com.elverel.recommendations.remote.interfaces.content.IRemoteDatasourceService;
import com.elverel.recommendations.remote.interfaces.content.IRemoteWorkbook;
import com.elverel.recommendations.remote.interfaces.content.IRemoteWorkbookService;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class WorkbookEntityLoader implements IWorkbookEntityLoader {

    /**
     * Shared by the TimeLogger created in each call, so step timings appear under this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookEntityLoader.class);

    private final IRemoteDatasourceService m_datasourceService;
    private final IDatasourceEntityLoader m_datasourceEntityLoader;
    private final WorkbookBuilder m_workbookBuilder;
    private final IRemoteWorkbookService m_workbookService;
    private final FileContentsReaderFactory m_fileContentsReaderFactory;

    /**
     * Collaborators arrive through constructor injection and are held in final fields, so the
     * loader keeps no mutable state between calls.
     */
    @Autowired
    public WorkbookEntityLoader(IRemoteWorkbookService workbookService,
                                IRemoteDatasourceService datasourceService,
                                IDatasourceEntityLoader datasourceEntityLoader,
                                WorkbookBuilder workbookBuilder,
                                FileContentsReaderFactory fileContentsReaderFactory) {
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_datasourceEntityLoader = datasourceEntityLoader;
        m_workbookBuilder = workbookBuilder;
        m_fileContentsReaderFactory = fileContentsReaderFactory;
    }

    /**
     * Determines if this resource should be reloaded.
     * Compares the entity's last published time with the Remote Workbook's last published time.
     */
    @Override
    public boolean shouldReload(RecommendationsWorkbookEntity recommendationsEntity, IRemoteAuthenticatedUser spUser) {
        // Each check fetches the current remote workbook, so it costs one remote call per entity.
        IRemoteWorkbook workbook = m_workbookService.getWorkbook(spUser, recommendationsEntity.getRemoteId());
        // Objects.equals treats two null times as equal (no reload) and null against a date as
        // different. Any difference triggers a reload, whether the remote time is later or
        // earlier.
        return !Objects.equals(workbook.getLastPublishedAt(), recommendationsEntity.getLastPublishedTime());
    }

    /**
     * Both remote reads below run inside a single REPEATABLE_READ transaction.
     */
    @Transactional(isolation = Isolation.REPEATABLE_READ)
    @Instrumented("service.recommendations.workbookLoader.transactionalPreload")
    @Override
    public Map.Entry<IRemoteWorkbook, List<IRemoteDatasource>> transactionalPreload(Integer id, IRemoteAuthenticatedUser spUser) {
        TimeLogger timeLogger = new TimeLogger(LOGGER);

        IRemoteWorkbook workbook = m_workbookService.getWorkbook(spUser, id);
        // Uses the id from the fetched workbook record rather than the id argument.
        List<IRemoteDatasource> datasources = m_datasourceService.getDatasourcesForWorkbook(spUser, workbook.getId());
        timeLogger.log("Read workgroup for workbook " + id);
        // The key is the workbook and the value is its datasource list; load unpacks the pair in
        // that order.
        return new AbstractMap.SimpleImmutableEntry<>(workbook, datasources);
    }

    /**
     * Fetches the workbook resource data from workgroup, parses the workbook file, creates the corresponding
     * workbook entity with datasource and connection entities.
     * @param preloadOutput the result of the preload step
     * @param spUser the authenticated user
     * @param featureFlags the feature flags to control functionality
     * @return the created workbook entity
     * @throws Exception if the workbook entity cannot be created correctly.
     */
    @Override
    @Instrumented("service.recommendations.workbookLoader.load")
    public RecommendationsWorkbookEntity load(Map.Entry<IRemoteWorkbook, List<IRemoteDatasource>> preloadOutput, IRemoteAuthenticatedUser spUser, IFeatureFlags featureFlags) throws Exception {
        IRemoteWorkbook workbook = preloadOutput.getKey();
        List<IRemoteDatasource> datasources = preloadOutput.getValue();

        TimeLogger timeLogger = new TimeLogger(LOGGER);
        // Scalar fields are copied first; the builder then receives this entity and its return
        // value replaces it.
        RecommendationsWorkbookEntity workbookEntity = new RecommendationsWorkbookEntity();
        workbookEntity.setName(workbook.getName());
        workbookEntity.setRemoteId(workbook.getId());
        workbookEntity.setSiteId(workbook.getSiteId());
        workbookEntity.setLastPublishedTime(workbook.getLastPublishedAt());
        // Download twb

        File twb = m_workbookService.getWorkbookFile(spUser, workbook.getRepositoryUrl(), false, false, null);

        // Thread.interrupted() clears the flag as it reads it. The check comes before the null
        // check, so a cancelled thread always ends with InterruptedException and never reaches
        // parsing.
        if (Thread.interrupted()) {
            throw new InterruptedException("Recommendations loader thread is interrupted while fetching file.");
        }
        if (twb == null) {
            throw new RuntimeException("Could not fetch workbook file for workbook id " + workbook.getId());
        }
        // Timings are logged after each stage: download, parser creation and parse.
        timeLogger.log("Retrieved file for workbook " + workbook.getId());
        // Try-with-resources closes the stream first, then the reader.
        try (FileContentsReaderFactory.IFileContentsReader reader = m_fileContentsReaderFactory.createForWorkbook(twb)) {
            try (final InputStream inputStream = reader.getInputStream()) {
                // The reader's stream is buffered before parsing, and the feature flags are handed
                // to the parser.
                IWorkbookParser workbookParser = new WorkbookParser(new BufferedInputStream(inputStream), featureFlags);
                timeLogger.log("Created parser for workbook " + workbook.getId());
                // Each remote datasource becomes an entity in list order; an empty list yields an
                // empty list.
                List<RecommendationsDatasourceEntity> datasourceEntities = datasources.stream()
                        .map(datasource -> m_datasourceEntityLoader.datasourceEntityFromWorkgroupDatasource(datasource, spUser))
                        .collect(Collectors.toList());
                // Reassigned because the builder returns the entity to keep.
                workbookEntity = m_workbookBuilder.workbook(workbookEntity, workbookParser, datasourceEntities);
                timeLogger.log("Parsed workbook " + workbook.getId());
            }
        }
        return workbookEntity;
    }

    @Override
    public String getResourceType() {
        // Identifies this loader's resource kind as "workbook".
        return "workbook";
    }
}
