package com.elverel.domain.publishing.separateddatasource;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.model.repository.RepositoryException;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.utils.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.OptimisticLockingFailureException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class is used to fix data sources that might have been left in the reduced state.
 *
 * Reduced state data sources are those that have a reduced data id, or a repository extract data id.
 * Data sources without either are treated as "complete".
 *
 * A reduced data source is resaved as complete, unless it has associated extracts together with
 * refreshable extracts or a hyper connection; in that case it is only flagged as having data engine extracts.
 * A complete data source gets its extracts dissociated and its data engine extracts flag cleared.
 */
@Component
@VisibleForTesting
public class DatasourceReducedStateFixer {
    private final Logger m_logger = LoggerFactory.getLogger(DatasourceReducedStateFixer.class);
    private final IDatasourceDao m_datasourceDao;

    private final IExtractStorageService m_extractStorageService;

    private final IDataConnectionDao m_dataConnectionDao;

    private final IRegistry m_registry;

    private final IRepositoryService m_repositoryService;

    DatasourceReducedStateFixer(
            IDatasourceDao datasourceDao,
            IExtractStorageService extractStorageService,
            IDataConnectionDao dataConnectionDao,
            IRegistry registry,
            IRepositoryService repositoryService) {
        m_datasourceDao = datasourceDao;
        m_extractStorageService = extractStorageService;
        m_dataConnectionDao = dataConnectionDao;
        m_registry = registry;
        m_repositoryService = repositoryService;
    }

    /**
     * Fix the data source in a reduced state into its regular state.
     * The method will retry on an optimistic locking conflict without any custom mechanism
     * (boolean flag, etc.) on the entity to ensure the operation atomicity.
     *
     * Note that files associated with the data source are *not* cleaned up after the fix.
     */
    @VisibleForTesting
    public void fix(int datasourceId) {
        // Retries only on OptimisticLockingFailureException, at most twice, so fixImpl runs up to
        // three times. Any other exception is not retried. Each attempt reloads the entity by id,
        // so a retry sees the state written by the competing update.
        RetryPolicy retryPolicy = new RetryPolicy()
                .retryOn(OptimisticLockingFailureException.class)
                .withMaxRetries(2);

        Failsafe.with(retryPolicy)
                .onFailure(failure -> m_logger.error("failed to fix data source id={}", datasourceId, failure))
                .run(() -> fixImpl(datasourceId));
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void fixImpl(int datasourceId) {
        Datasource ds = m_datasourceDao.findById(datasourceId);
        if (ds == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND);
        }
        // A set tds luid means the data source is already separated. Fixing it then fails with
        // IllegalStateException, so fix must run before the separation step that sets the luid.
        Preconditions.checkState(ds.getTdsLuid() == null, "tds has already been removed");

        // Either id marks the reduced state. Only when both are null is the data source treated as
        // complete.
        if (ds.getReducedDataId() == null && ds.getRepositoryExtractDataId() == null) {
            fixComplete(ds);
        }
        else {
            fixReduced(ds);
        }
    }

    /**
     * Returns true if any connection's class is "hyper" or "dataengine". Calling equals on the
     * constant tolerates a null class, and a data source with no connections gives false.
     */
    private boolean getHasHyperConnection(int datasourceId) {
        return m_dataConnectionDao.findByDatasourceId(datasourceId)
                .stream()
                .anyMatch(dc -> "hyper".equals(dc.getDBClass()) || "dataengine".equals(dc.getDBClass()));
    }

    private File retrieveReducedTdsx(Datasource ds) {
        // The reduced data id takes precedence when both ids are set. The caller owns the returned
        // file and must delete it.
        if (ds.getReducedDataId() != null) {
            IAccess access = m_registry.getAccess("datasource_reduced");
            return access.copyFile(ds.getReducedDataId());
        }
        else {
            File tdsx;
            try {
                tdsx = File.createTempFile("DatasourceReducedStateFixer", ".tdsx");
            } catch (IOException ex) {
                throw new TableauRuntimeException(
                        new ServerStatusInfo(
                                new TableauErrorCode(-1132822821),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN),
                        ex);
            }

            // The temp file is deleted on every failure path below, so a failed download leaves no
            // file behind.
            try {
                m_repositoryService.getFile(tdsx.getAbsolutePath(), ds.getRepositoryExtractDataId());
                return tdsx;
            }
            catch (RepositoryException ex) {
                FileUtil.deleteAndLogFailure(tdsx);
                throw new TableauRuntimeException(
                        new ServerStatusInfo(
                                new TableauErrorCode(2016022777),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN),
                        ex);
            }
            catch (Throwable ex) {//make sure it is deleted whatever happen
                FileUtil.deleteAndLogFailure(tdsx);
                throw ex;
            }
        }

    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void resaveAsComplete(int datasourceId) {
        Datasource ds = m_datasourceDao.findById(datasourceId);
        Preconditions.checkState(ds != null);

        // The finally block deletes this file whether or not the upload and the updates succeed.
        File tdsx = retrieveReducedTdsx(ds);
        try {
            IAccess access = m_registry.getAccess("datasource");
            // The upload comes first, so if putFile throws, none of the fields below are changed.
            String dataId = access.putFile(tdsx);
            ds.setDataId(dataId);
            // Clearing both reduced ids makes a later fix treat this data source as complete.
            ds.setReducedDataId(null);
            ds.setRepositoryDataId(null);
            ds.setRepositoryExtractDataId(null);
            ds.setDataEngineExtracts(false);
            m_extractStorageService.dissociateExtracts(ContentType.DATASOURCE, datasourceId);
        }
        finally {
            FileUtil.deleteAndLogFailure(tdsx);
        }
    }

    /**
     * A data source with no associated extracts is resaved as complete. So is one with neither
     * refreshable extracts nor a hyper connection. Otherwise the reduced files stay and only the
     * data engine extracts flag is set.
     */
    private void fixReduced(Datasource ds) {
        if (!m_extractStorageService.hasAssociatedExtracts(ContentType.DATASOURCE, ds.getId())) {
            resaveAsComplete(ds.getId());
            return;
        }

        //in this case we have to struggle a bit before knowing what should be done

        boolean hasHyperConnection = getHasHyperConnection(ds.getId());
        // A null refreshable flag counts as false.
        boolean hasExtract = Boolean.TRUE.equals(ds.getRefreshableExtracts());

        if (!hasExtract && !hasHyperConnection) {
            resaveAsComplete(ds.getId());
            return;
        }

        // Writes only when the flag is not already true, so null also triggers the write.
        if (!Boolean.TRUE.equals(ds.getDataEngineExtracts())) {
            doTransactional(ds.getId(), datasource -> datasource.setDataEngineExtracts(true));
        }
    }

    private void fixComplete(Datasource ds) {
        // Runs when the flag is true or null, or when extracts are still associated. A data source
        // already at false with no extracts is left alone.
        if (!Boolean.FALSE.equals(ds.getDataEngineExtracts()) || m_extractStorageService.hasAssociatedExtracts(ContentType
                .DATASOURCE, ds.getId())) {
            doTransactional(ds.getId(), datasource -> {
                m_extractStorageService.dissociateExtracts(ContentType.DATASOURCE, datasource.getId());
                datasource.setDataEngineExtracts(false);
            });
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void doTransactional(int datasourceId, Consumer<Datasource> func) {
        // Reloads the entity by id instead of using the caller's instance. Fails with
        // IllegalStateException if the entity no longer exists.
        Datasource ds = m_datasourceDao.findById(datasourceId);
        Preconditions.checkState(ds != null);
        func.accept(ds);
    }

}
