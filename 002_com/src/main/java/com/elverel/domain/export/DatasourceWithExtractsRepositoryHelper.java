/*
 * Prepares data sources that carry extracts for export and imports them back into the repository.
 * readyForExport puts the helper and its three arguments into an array and hands it, wrapped in a
 * ReadyForExportClosure, to the Spring transaction aspect. The closure calls the static
 * doReadyForExport, which builds the complete resource file and renames it after the repository
 * id. importIntoRepo uploads an exported file, links its external files to the data source and
 * inserts the reduced file into the repository. Both switch the DAO schema search path to the
 * item's schema and restore it in a finally block.
 */
package com.elverel.domain.export;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.file.FileUtil;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

class DatasourceWithExtractsRepositoryHelper implements IRepositoryItemHelper {
    private final Logger m_logger;

    private final IExportableTypeDao m_exportableTypeDao;
    private final IDatasourceDao m_datasourceDao;
    private final IReducedResourcePublishingService m_reducedResourcePublishingService;
    private final IRepositoryService m_repositoryService;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;

    /**
     * Static description of readyForExport's execution, built once in the static initializer and
     * passed to the transaction advice on every call.
     */
    private static JoinPoint.StaticPart s_readyForExportJoinPoint;

    static {
        // Must run before any readyForExport call, or the advice would be given a null join point.
        initJoinPoints();
    }

    public DatasourceWithExtractsRepositoryHelper(
            IExportableTypeDao exportableTypeDao,
            IDatasourceDao datasourceDao,
            IReducedResourcePublishingService reducedResourcePublishingService,
            IRepositoryService repositoryService,
            IUserService userService,
            IAuthorizationService authorizationService) {
        m_exportableTypeDao = exportableTypeDao;
        m_datasourceDao = datasourceDao;
        m_reducedResourcePublishingService = reducedResourcePublishingService;
        m_repositoryService = repositoryService;
        m_userService = userService;
        m_authorizationService = authorizationService;

        m_logger = LoggerFactory.getLogger(DatasourceWithExtractsRepositoryHelper.class);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public File readyForExport(String schema, RepoItemInfo itemInfo, File repoFile) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        final String schema_ = schema;
        final RepoItemInfo itemInfo_ = itemInfo;
        final File repoFile_ = repoFile;

        // Run the body through the transaction aspect's around advice
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Index 0 holds the helper and indices 1 to 3 hold the method arguments.
        // ReadyForExportClosure reads the state array by these same indices, so the order must not
        // change.
        Object[] args = new Object[4];
        args[0] = this;
        args[1] = schema_;
        args[2] = itemInfo_;
        args[3] = repoFile_;
        // The advice applies the @Transactional settings of readyForExport around the closure.
        // Those settings are REQUIRED propagation and rollback for any Exception. The closure's
        // result is returned as the exported File.
        return (File) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ReadyForExportClosure(args), s_readyForExportJoinPoint);
    }

    @Override
    public String getExportedFileName(Long repoId) {
        // For example, repoId 42 gives "42.tdsx". A null id is formatted as "null", giving
        // "null.tdsx".
        return String.format("%d.tdsx", repoId);
    }

    @Override
    public Long importIntoRepo(String schema, RepoItemInfo itemInfo, File exportedFile) {
        if (m_logger.isDebugEnabled()) {
            m_logger.debug(String.format("DatasourceWithExtractsRepositoryHelper::importIntoRepo Schema [%s] Record [%d] RepoId [%d] Table [%s] Column [%s].",
                    schema,
                    itemInfo.m_recordId,
                    itemInfo.m_repoId,
                    itemInfo.m_column.getExportableTable().getName(),
                    itemInfo.m_column.getName()));
        }

        // DAO lookups read from the item's schema. The previous search path is restored in the
        // finally block.
        String originalPath = m_exportableTypeDao.changeSchemaSearchPath(schema);
        Datasource datasource = null;
        try {
            // If the lookup yields null, the next line throws and the catch reports the record id
            // in place of a name.
            datasource = m_datasourceDao.findByIdTransactional(itemInfo.m_recordId);
            // The owner is looked up by the service process user without a site, while the
            // association further down uses the site-scoped process user.
            IUser owner = m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(), datasource.getOwnerId());
            final IReducedResourcePublishingService.IUploadResult uploadResult =
                    m_reducedResourcePublishingService.uploadExternalFiles(IPublishedResource.Type.Datasource,
                            datasource.getName(),
                            exportedFile.getAbsolutePath(),
                            owner,
                            null,
                            null);
            // Only the reduced file goes into the repository. The external files returned by the
            // upload are tied to the data source through the association call below.
            String repoFilePath = uploadResult.getReducedFile().getAbsolutePath();
            IAuthenticatedUser siteProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(datasource.getSiteId().intValue());
            m_reducedResourcePublishingService.associateExternalFilesWithContent(
                    siteProcessUser, ContentType.DATASOURCE, datasource.getId(), uploadResult.getExternalFiles());
            // The value returned by insertFile becomes the new repository id for the item.
            return m_repositoryService.insertFile(repoFilePath, "");
        } catch (Exception e) {
            throw new TableauRuntimeException(String.format("An error occurred while importing the datasource \"%s\", " +
                "for import, perhaps because the extract for the data source is not available. " +
                "The original exception was:\n%s", datasource != null ? datasource.getName() : String.valueOf(itemInfo.m_recordId), e.getLocalizedMessage()),
                    new ServerStatusInfo(new TableauErrorCode(-1819186426), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
                    e);
        } finally {
            // Runs on success and on failure alike, so the previous search path is back in place
            // whether the import succeeds or throws.
            m_exportableTypeDao.changeSchemaSearchPath(originalPath);
        }
    }

    @Override
    public void logExportFailure(RepoItemInfo itemInfo, ExportResult result) {
        // Export and import failures share one message format that differs only in this word.
        String errString = logFailure(itemInfo, "export");
        result.addError(errString);
    }

    @Override
    public void logImportFailure(RepoItemInfo itemInfo, ImportResult result) {
        String errString = logFailure(itemInfo, "import");
        result.addError(errString);
    }

    /**
     * Unlike the other lookups here, this one does not change the schema search path, so it reads
     * through whatever path is current. For example, "export", repo id 7 and record 3 with no
     * match gives "export failure: Repository item(7) datasource(3): datasource could not be
     * found."
     */
    String logFailure(RepoItemInfo itemInfo, String failureType) {
        String errString = String.format("%s failure: Repository item(%d) datasource(%d): ",
                failureType, itemInfo.m_repoId, itemInfo.m_recordId);
        Datasource datasource = m_datasourceDao.findByIdTransactional(itemInfo.m_recordId);
        if (datasource == null) {
            errString += "datasource could not be found.";
        } else {
            errString += String.format("datasource %s (%d) will not be usable in the imported site.",
                    datasource.getName(), datasource.getId());
        }
        return errString;
    }

    /**
     * Static, so the closure can call it with the helper passed explicitly. It still reads the
     * helper's private fields because it belongs to the same class.
     */
    static final File doReadyForExport(
            DatasourceWithExtractsRepositoryHelper helper,
            String schema,
            RepoItemInfo itemInfo,
            File repoFile) {
        // The lookups must see the item's schema. The original path is restored in the finally
        // block.
        String originalPath = helper.m_exportableTypeDao.changeSchemaSearchPath(schema);

        try {
            Datasource datasource = helper.m_datasourceDao.findByIdTransactional(itemInfo.m_recordId);
            // The owner lookup runs inside a lambda handed to
            // CheckedExceptionHandler.wrapUserVisibilityException rather than being called
            // directly.
            IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                    helper.m_userService.getUserForId(helper.m_authorizationService.getAuthenticatedServiceProcessUser(), datasource.getOwnerId()));

            File completeTdsxFile = helper.m_reducedResourcePublishingService.constructCompleteResourceFile(
                    owner, datasource, repoFile);
            // The complete file is renamed to getExportedFileName of the repository id, such as
            // "42.tdsx".
            return FileUtil.rename(completeTdsxFile, helper.getExportedFileName(itemInfo.m_repoId));
        } finally {
            helper.m_exportableTypeDao.changeSchemaSearchPath(originalPath);
        }
    }

    /**
     * Records the name, declaring type, parameter types and names, declared exception and return
     * type of readyForExport. With these the advice treats each call as that method's execution.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("DatasourceWithExtractsRepositoryHelper.java",
                DatasourceWithExtractsRepositoryHelper.class);
        s_readyForExportJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "readyForExport",
                "com.elverel.domain.export.DatasourceWithExtractsRepositoryHelper",
                "java.lang.String:com.elverel.domain.export.RepoItemInfo:java.io.File",
                "schema:itemInfo:repoFile",
                "com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException",
                "java.io.File"), 72);
    }
}
