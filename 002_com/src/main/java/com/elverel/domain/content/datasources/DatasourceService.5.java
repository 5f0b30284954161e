package com.elverel.domain.content.datasources;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.datasources.observers.DatasourceChangeObservationSupport;
import com.elverel.domain.content.datasources.tdsservice.TdsServiceClientService;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.publishing.separateddatasource.ISeparatedDatasourcePublishingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This service looks up datasources with permission filtering and produces TDS files from
 * published datasources. Every returned file is a temp file that the caller must delete.
 */
@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService extends PublishedResourceService<Datasource>
                               implements IDatasourceService, IContentPermissionProvider, IContentProvider
{
    private final IDatasourceWriter m_datasourceWriter;
    private final TdsServiceClientService m_tdsServiceClientService;
    private final DatasourceChangeObservationSupport m_datasourceChangeObservers;
    private final ISeparatedDatasourcePublishingService m_separatedDatasourcePublishingService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    private static final Logger LOGGER;

    /**
     * REQUIRED joins the caller's transaction, and the change rolls back on any exception, checked
     * ones included.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void replaceDataIdWithReducedDataId(Integer datasourceId)
    {
        m_daoHelper.getGenericDao(Datasource.class).changeDataIdToReducedDataId(datasourceId);
    }

    /**
     * This is the inverse of replaceDataIdWithReducedDataId, with the same transaction rules.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void replaceReducedDataIdWithDataId(Integer datasourceId)
    {
        m_daoHelper.getGenericDao(Datasource.class).changeReducedDataIdToDataId(datasourceId);
    }

    /**
     * Method to retrieve datasource file from the TDS service if
     * separated file storage is on
     */
    private Pair<File, Boolean> getDatasourceFileFromTdsService(IDatasource datasource) throws Exception
    {
        final String tdsFileLuid = datasource.getTdsLuid();
        final String siteLuid = m_siteService.getSite(datasource.getSiteId()).getLuid();
        File tdsFile = null;
        try
        {
            tdsFile = File.createTempFile("tdsFile", ".tmp");
            try (InputStream tdsFileStream = m_tdsServiceClientService.getTdsFileInputStream(siteLuid, tdsFileLuid))
            {
                // REPLACE_EXISTING is required because createTempFile has already created an empty
                // file at this path. Without it, Files.copy would throw
                // FileAlreadyExistsException.
                Files.copy(tdsFileStream, tdsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // determine if this datasource has data in the Separated File Storage/archive file
            boolean hasExtraIncludedData = m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(
                                                datasource.getSiteId(),
                                                siteLuid,
                                                () -> m_separatedDatasourcePublishingService.hasDataInSeparatedArchiveFile(datasource));
            // data engine extracts also count as an extra included file
            hasExtraIncludedData |= datasource.hasDataEngineExtracts();

            return Pair.of(tdsFile, hasExtraIncludedData);
        }
        catch (IOException e)
        {
            // The partly written temp file is removed before rethrowing, so a failed download
            // leaves no orphan file behind.
            LOGGER.warn("Caught exception opening temp file for temporary TDS file", e);
            FileUtils.deleteQuietly(tdsFile);
            throw e;
        }
    }

    /**
     * See IDatasourceService
     */
    public Pair<File, Boolean> getDatasourceDocument(IAuthenticatedUser user, IDatasource datasource) throws Exception
    {
        // If file needs to be retrieved using the TdsService, then do so from there
        if (m_separatedDatasourcePublishingService.hasSeparatedRepositoryFileToRead(datasource))
        {
             // On this path the boolean means the datasource has extra data beyond the TDS. On the
             // other path it means the stored file was an archive.
             return getDatasourceFileFromTdsService(datasource);
        }
        // The file is fetched without extract data, since only the TDS inside it is needed.
        File datasourceFile = getLastPublishedDatasourceFileForInternalUse(user, datasource.getId(),
                                                                           false /* withExtract */);

        // The returned boolean indicates whether the datasource file was an archive rather than the bare TDS file.
        return getTdsFromDatasourceFile(datasourceFile);
    }

    public Pair<File, Boolean> getUpgradedDatasourceDocument(IAuthenticatedUser user, int datasourceId) throws Exception
    {
        File datasourceFile = getLastPublishedDatasourceFileForInternalUse(user, datasourceId,
                                                                           false /* withExtract */);
        return getUpgradedTdsFromDatasourceFile(user, datasourceFile);
    }

    private Pair<File, Boolean> getUpgradedTdsFromDatasourceFile(IAuthenticatedUser authUser, File datasourceFile)
            throws IOException
    {
        // Read the TDS xml from the published version of the datasource.
        final Pair<File, Boolean> original = getTdsFromDatasourceFile(datasourceFile);
        // This passes through the null that getTdsFromDatasourceFile returns when there is no
        // published file.
        if (original == null)
        {
            return null;
        }
        final File originalTdsFile = original.getLeft();
        final Boolean isFromArchive = original.getRight();

        // Upgrade and write the TDS xml to a temp file.
        final File upgradedTdsFile = File.createTempFile("datasourceGrpcServiceUpgradedTdsFile", ".tmp");
        try
        {
            // The upgraded XML goes to a separate temp file, so the original stays intact if the
            // upgrade fails partway.
            m_datasourceWriter.prepareAndWriteDomFromTds(authUser, originalTdsFile, upgradedTdsFile);
        }
        catch (Exception e)
        {
            // An upgrade failure is not fatal. It is metered, the partial output is removed, and
            // the un-upgraded TDS is returned instead.
            LOGGER.warn("Caught exception attempting to upgrade TDS file {}", originalTdsFile, e);
            Instrumentation.meter("service.datasource.upgradeTdsFailureCount");
            upgradedTdsFile.delete();
            return Pair.of(originalTdsFile, isFromArchive);
        }
        // The original temp file is only removed once the upgrade has succeeded. The caller then
        // owns only the upgraded file.
        originalTdsFile.delete();

        return Pair.of(upgradedTdsFile, isFromArchive);
    }

    /**
     * Given a file that may be either a zip or a tds return the tds and a boolean indicating whether the inputstream read from included more than TDS
     */
    private Pair<File, Boolean> getTdsFromDatasourceFile(File datasourceFile) throws IOException
    {
        if (datasourceFile == null)
        {
            return null;
        }
        File tdsFile = null;
        // This starts as true and only a ZipException clears it, so any readable zip counts as an
        // archive even when no TDS is found in it.
        boolean isFromArchive = true;
        try (ZipFile zipFile = new ZipFile(datasourceFile))
        {
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();)
            {
                ZipEntry zipEntry = entries.nextElement();
                // Only the first entry whose name ends in .tds is copied. If the archive has no
                // such entry, this method returns a null file with isFromArchive true, and the
                // source file is still deleted.
                if (zipEntry.getName().endsWith(".tds"))
                {
                    InputStream tdsInputStream = zipFile.getInputStream(zipEntry);
                    tdsFile = File.createTempFile("datasourceGrpcServiceOriginalTdsFile", ".tmp");
                    try (FileOutputStream outputStream = new FileOutputStream(tdsFile))
                    {
                        IOUtils.copy(tdsInputStream, outputStream);
                    }
                    break;
                }
            }
        }
        catch (ZipException ze)
        {
            // Not a zip archive, assume this is already the TDS.
            tdsFile = datasourceFile;
            isFromArchive = false;
        }
        // An extracted TDS is a new temp file, so the source file is deleted here and the caller
        // owns only the returned file. When the input was already a bare TDS, it is returned as is
        // and kept.
        if (tdsFile != datasourceFile)
        {
            datasourceFile.delete();
        }
        return Pair.of(tdsFile, isFromArchive);
    }

    /**
     * Read-only, and exceptions do not mark an enclosing transaction for rollback. The same
     * settings apply to the other finders.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDatasource getDatasourceByConnectionId(IAuthenticatedUser user, int dataConnectionId)
    {
        return getOneByPermission(user, m_daoHelper.getDatasourceDao().getByDataConnectionId(dataConnectionId));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDatasource findById(IAuthenticatedUser user, int datasourceId)
    {
        return getOneByPermission(user, datasourceId);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDatasource findByIdAllSites(IAuthenticatedUser user, int datasourceId)
    {
        return getOneByPermissionAllSites(user, datasourceId);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDatasource findByProjectIdAndName(IAuthenticatedUser user, int projectId, String datasourceName)
    {
        return getOneByPermission(user, m_daoHelper.getDatasourceDao().getByProjectIdAndName(projectId, datasourceName));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDatasource> findByParentWorkbookId(IAuthenticatedUser user, int workbookId)
    {
        return getAllByPermission(user, m_daoHelper.getDatasourceDao().getByParentWorkbookId(workbookId));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, List<Integer>> findIdsByWorkbookIds(IAuthenticatedUser user, Collection<Integer> workbookIds)
    {
        // This keeps only datasources the user can read, grouped by parent workbook id.
        Map<Integer, List<Datasource>> datasourceIdsMap = user.filterToWhatUserCan(
                m_daoHelper.getDatasourceDao().getDatasourceIdsForWorkbooks(workbookIds),
                user::canRead,
                ds -> ds.getParentWorkbookId());
        // Each workbook id maps to the ids of its readable datasources, for example workbook 7
        // maps to [12, 15].
        return datasourceIdsMap.entrySet().stream()
                .collect(Collectors.toMap(Entry::getKey, e -> e.getValue().stream()
                        .map(ds -> ds.getId())
                        .collect(Collectors.toList())));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDatasource> findDatasourcesByExtractEncryptionState(int siteId, ExtractEncryptionState extractEncryptionState)
    {
        return getAllByPermission(m_daoHelper.getDatasourceDao().getDatasourcesByExtractEncryptionState(siteId, extractEncryptionState));
    }

    /**
     * Notify the observers of the datasource change metadata once the transaction commits.
     */
    private void notifyObservers(IDatasourceChangeMetadata changeMetadata)
    {
        // Delivery is deferred until commit, so observers never see a change that is later rolled
        // back.
        m_datasourceChangeObservers.notifyObserversAfterTransactionCommit(changeMetadata);
    }

    /**
     * Get a datasource by its repository url
     *
     * @param repositoryUrl
     * @return datasource - null if the datasource does not exist
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public IDatasource findByRepositoryUrl(String repositoryUrl, int siteId)
    {
        return getOneByPermission(m_daoHelper.getDatasourceDao().getByRepositoryUrl(repositoryUrl, siteId));
    }

    /**
     * Get a datasource by its hidden name
     *
     * @param hiddenName
     * @return datasource - null if the datasource does not exist
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public IDatasource getByProjectIdParentWorkbookIdAndHiddenName(int projectId, int parentWorkbookId, String hiddenName)
    {
        return getDataSourceDao().getByProjectIdParentWorkbookIdAndHiddenName(projectId, parentWorkbookId, hiddenName);
    }

    /**
     * Get a datasource by its name
     *
     * @param name
     * @return datasource - null if the datasource does not exist
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public IDatasource getByProjectIdParentWorkbookIdAndName(int projectId, int parentWorkbookId, String name)
    {
        return getDataSourceDao().getByProjectIdParentWorkbookIdAndName(projectId, parentWorkbookId, name);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public List<IDatasource> findByIds(Collection<Integer> ids)
    {
        return getAllByPermission(m_daoHelper.getGenericDao(Datasource.class).getByIds(ids));
    }
}
