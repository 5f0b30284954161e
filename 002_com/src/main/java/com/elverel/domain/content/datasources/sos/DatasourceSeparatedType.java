/*
 * Exposes separated datasources as an item type for site export and import. The listing methods
 * return separated-data ids straight from the datasource DAO. Export finds the datasource that
 * owns a separated-data id and rebuilds a repository file from its separated form; when the
 * datasource has extracts, it also builds a complete file for the owner. Import runs the other
 * way: for extract-backed input it uploads the extracts to get a reduced file, then splits that
 * file into a TDS part, which goes to the TDS service, and a separated file, which is stored
 * through IAccess. The matching datasource row is then updated with both new ids and merged, and
 * temporary files are deleted in finally blocks.
 */
package com.elverel.domain.content.datasources.sos;

import com.google.common.base.Preconditions;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.datasources.tdsservice.TdsServiceClientService;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.publishing.separateddatasource.DatasourceSeparatedFileParts;
import com.elverel.domain.publishing.separateddatasource.ISeparatedDatasourcePublishingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.ISupportsSiteImportExport;
import com.elverel.sos.Type;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2;
import com.elverel.utils.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@ConditionalOnAppConfiguration(key = "features.TDSSaveToTDSService")
public class DatasourceSeparatedType extends Type
        implements ISupportsListAll, ISupportsSiteImportExport, ISupportsSiteImportExportV2 {

    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final IDatasourceDao m_dao;
    private final IReducedResourcePublishingService m_reducedResourcePublishingService;
    private final ISeparatedDatasourcePublishingService m_separatedDatasourcePublishingService;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final TdsServiceClientService m_tdsServiceClientService;
    /**
     * Used only on the import path that has no site context, to run putFile scoped to the target
     * site.
     */
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public DatasourceSeparatedType(
            final IDatasourceDao dao,
            final IReducedResourcePublishingService reducedResourcePublishingService,
            final ISeparatedDatasourcePublishingService separatedDatasourcePublishingService,
            final IUserService userService,
            final IAuthorizationService authorizationService,
            final TdsServiceClientService tdsServiceClientService,
            final ISingleSiteQueryHandler singleSiteQueryHandler) {
        super("separated_datasource");
        m_dao = dao;
        m_reducedResourcePublishingService = reducedResourcePublishingService;
        m_separatedDatasourcePublishingService = separatedDatasourcePublishingService;
        m_userService = userService;
        m_authorizationService = authorizationService;
        m_tdsServiceClientService = tdsServiceClientService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    /**
     * Every transactional listing here is read-only and sets noRollbackFor on Exception, so an
     * exception thrown inside does not mark a surrounding REQUIRED transaction for rollback.
     */
    @Override
    @Transactional(
            readOnly = true,
            noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    public List<String> list() {
        return m_dao.getAllSeparatedDataIds();
    }

    @Override
    @Transactional(
            readOnly = true,
            noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    public Collection<SosItemIdentifier> listAll() {
        // Each DAO row becomes an identifier whose site context is built from the site id alone,
        // with no site LUID, paired with the row's sos id.
        return m_dao.getAllSeparatedDataIdsWithSiteInfo()
                        .stream()
                        .map(result ->
                                new SosItemIdentifier(
                                        new SosSiteContext(result.getSiteId()),
                                        result.getSosId()))
                        .collect(Collectors.toList());
    }

    @Override
    @Transactional(
            readOnly = true,
            noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    public List<String> listSite(final int siteId) {
        // Unlike the overload that takes a site context, this one uses the DAO's exportable query,
        // so the two overloads can return different id sets for the same site.
        return m_dao.getExportableSeparatedDataIdsBySite(siteId);
    }

    @Override
    @Transactional(
            readOnly = true,
            noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    public List<String> listSite(final ISosSiteContext siteContext) {
        // The context must carry a site id, because get() is called on it directly.
        return m_dao.getAllSeparatedDataIdsBySite(siteContext.getSiteId().get());
    }

    @Override
    @Transactional
    public File exportFromSite(final IAccess access, final String id) {
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(id), "id is blank or null");
        m_logger.info("Handling exportFromSite with id {}", id);
        // The existence check uses only the returned file's null-ness; the exported file is
        // rebuilt from the datasource record, not from what access returned.
        if (access.getFile(id) == null) {
            throw new IllegalArgumentException("separated datasource "+id+" doesn't exist");
        }

       return exportHelper(id);
    }

    @Override
    @Transactional
    public String importIntoSite(
            final IAccess access,
            final ISiteDetails targetSite,
            final String incomingId,
            final File incomingFile,
            final IAccess.ItemType itemType,
            final boolean continueOnIgnorableErrors)
    {
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(incomingId), "incomingId is blank or null");
        Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
        Preconditions.checkArgument(incomingFile.isFile(), "incomingFile is not a file");
        Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");

        // Passing false sends the separated file through putFile under the single-site handler
        // instead of the context-aware import on access.
        final ISosSiteContext siteContext = new SosSiteContext(targetSite.getSiteId(), targetSite.getSiteLuid());
        return importHelper(
                siteContext,
                access,
                incomingId,
                incomingFile,
                itemType,
                continueOnIgnorableErrors,
                false);
    }

    @Override
    public File exportWithSiteContext(
            final ISosSiteContext siteContext,
            final IAccess access,
            final String id,
            final boolean isVirtual) {
        Preconditions.checkArgument(siteContext != null, "siteContext is null");
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(id), "id is blank or null");
        m_logger.info("Handling exportWithSiteContext with id {}", id);
        // As in exportFromSite, this call only confirms the item exists, and its result is
        // otherwise discarded.
        if (access.exportItemWithSiteContext(siteContext, id, IAccess.ItemType.FILE) == null) {
            throw new IllegalArgumentException("separated datasource "+id+" doesn't exist");
        }

        return exportHelper(id);
    }

    /**
     * Builds the export file from the datasource record. The reduced file is temporary and is
     * deleted in finally, while the complete file belongs to the caller once it is returned.
     */
    private File exportHelper(final String id) {
            final Datasource datasource = m_dao.findBySeparatedDataId(id);
            if (datasource == null) {
                throw new IllegalArgumentException("datasource with separatedDataId of '" + id + "' doesn't exist");
            }
            File reducedDatasourceFile = null;
            File completeDatasourceFile = null;
            try {
                // The entity is wrapped in the domain Datasource type with a null second argument
                // before the repository file is reconstructed.
                reducedDatasourceFile = m_separatedDatasourcePublishingService.constructRepositoryFileFromSeparated(new com.elverel.domain.content.datasources.Datasource(datasource, null));
                if (datasource.getDataEngineExtracts()) {
                    // The owner is looked up as the authenticated service process user, with no
                    // site argument, so a user-visibility failure surfaces through the wrapper
                    // rather than as a checked exception.
                    final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                            m_userService.getUserForId(
                                    m_authorizationService.getAuthenticatedServiceProcessUser(),
                                    datasource.getOwnerId()));

                    completeDatasourceFile = m_reducedResourcePublishingService.constructCompleteResourceFile(owner, datasource, reducedDatasourceFile, "");
                }
                else {
                    // Without extracts, the reduced file is already the complete file and is
                    // returned as it is.
                    completeDatasourceFile = reducedDatasourceFile;
                    // Clearing this reference keeps the finally block from deleting the very file
                    // being returned.
                    reducedDatasourceFile = null;
                }

                // The caller owns the returned file; deleteOnExit only guarantees it is removed
                // when the JVM exits.
                completeDatasourceFile.deleteOnExit();
                return completeDatasourceFile;
            } catch(IOException ioe) {
                // The finally block still runs, so the reduced file is deleted on this path too.
                throw new UncheckedIOException(ioe);
            } catch (Throwable t) {
                // the complete file is only removed when it is not handed back to the caller
                FileUtil.deleteAndLogFailure(completeDatasourceFile);
                // Precise rethrow lets t propagate without a throws clause, since the only checked
                // exception the try body can throw is caught above.
                throw t;
            } finally {
                FileUtil.deleteAndLogFailure(reducedDatasourceFile);
            }
    }

    @Override
    public String importWithSiteContext(
            final ISosSiteContext siteContext,
            final IAccess access,
            final String incomingId,
            final File incomingFile,
            final IAccess.ItemType itemType,
            final boolean continueOnIgnorableErrors) {

        Preconditions.checkArgument(siteContext != null, "siteContext is null");
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(incomingId), "incomingId is blank or null");
        Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
        Preconditions.checkArgument(incomingFile.isFile(), "incomingFile is not a file");
        Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");

       // Passing true stores the separated file through access.importItemWithSiteContext, using
       // the given context.
       return importHelper(siteContext, access, incomingId, incomingFile, itemType, continueOnIgnorableErrors, true);
    }

    /**
     * Imports into an existing datasource row found by incomingId; the row is not created here. On
     * success it returns the new separated-data id. On failure it returns null when
     * continueOnIgnorableErrors is set, or throws a runtime status exception otherwise.
     */
    private String importHelper(
            final ISosSiteContext siteContext,
            final IAccess access,
            final String incomingId,
            final File incomingFile,
            final IAccess.ItemType itemType,
            final boolean continueOnIgnorableErrors,
            final boolean includeSiteContext) {
        Datasource datasource;
        IReducedResourcePublishingService.IUploadResult result = null;
        DatasourceSeparatedFileParts datasourceParts = null;

        // The site LUID is logged as returned by the context, before any lookup is done.
        m_logger.info("Importing to target site with LUID {}", siteContext.getSiteLuid());
        try {
            datasource = m_dao.findBySeparatedDataId(incomingId);
            if (datasource == null) {
                throw new IllegalArgumentException("datasource with separatedDataId of '" + incomingId + "' doesn't exist");
            }

            File reducedDatasourceFile;

            if (datasource.getDataEngineExtracts()) {
                // This user is scoped to the datasource's own site and is used only to attach
                // external files to the content; the owner lookup below uses the unscoped service
                // user.
                final IAuthenticatedUser siteProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(datasource.getSiteId());
                final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                        m_userService.getUserForId(
                                m_authorizationService.getAuthenticatedServiceProcessUser(),
                                datasource.getOwnerId()));

                // Uploads the extracts from the incoming file under the owner. The result carries
                // the reduced file, the external files and the extract storage format.
                result = m_reducedResourcePublishingService.uploadExternalFiles(
                        IPublishedResource.Type.Datasource,
                        datasource.getName(),
                        incomingFile.getAbsolutePath(),
                        owner,
                        null,
                        null);

                m_reducedResourcePublishingService.associateExternalFilesWithContent(
                        siteProcessUser, ContentType.DATASOURCE, datasource.getId(), result.getExternalFiles());

                // The storage format is set on the entity now but is persisted only by the merge
                // at the end.
                datasource.setExtractStorageFormat(result.getExtractStorageFormat());
                reducedDatasourceFile = result.getReducedFile();
            }
            else {
                // Without extracts, the caller's incoming file is split directly; it is not
                // deleted in finally, because result stays null on this path.
                reducedDatasourceFile = incomingFile;
            }

            // Splits the reduced file into a TDS file and a separated datasource file, both of
            // which are deleted in finally.
            datasourceParts = m_separatedDatasourcePublishingService.separateDatasourceFile(reducedDatasourceFile);

            // The TDS part is stored first and needs the context to carry a site LUID; if a later
            // step fails, this stored model is not removed here.
            final String newTdsModelLuid = m_tdsServiceClientService.putTdsToTdsService(
                                            siteContext.getSiteLuid().get(),
                                            datasourceParts.getTdsFile());

            File separatedDatasourceFile = datasourceParts.getSeparatedDatasourceFile();
            String newSeparatedDataId;
            if (includeSiteContext) {
                newSeparatedDataId = access.importItemWithSiteContext(siteContext, datasourceParts.getSeparatedDatasourceFile(), itemType);
            } else {
                // Runs putFile scoped to the target site id and LUID, so both must be present in
                // the context.
                newSeparatedDataId = m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(
                        siteContext.getSiteId().get(),
                        siteContext.getSiteLuid().get(),
                        () -> access.putFile(separatedDatasourceFile));
            }
            // The entity gets its new ids only after both stores have succeeded, so a failure
            // earlier leaves the row's fields unchanged before any merge.
            datasource.setSeparatedDataId(newSeparatedDataId);
            datasource.setTdsLuid(newTdsModelLuid);

            m_dao.merge(datasource);

            return newSeparatedDataId;
        } catch (Throwable t) {
            // Every Throwable is caught here, including the missing-datasource
            // IllegalArgumentException, and is skipped when continueOnIgnorableErrors is set, so
            // callers must be ready for a null id.
            if (continueOnIgnorableErrors) {
                m_logger.warn("Continuing import, ignoring error. ", t);
                return null;
            }

            // Otherwise the cause is wrapped with an unclassified error source and an unknown
            // status code.
            final ServerStatusInfo errInfo = new ServerStatusInfo(
                    new TableauErrorCode(0x6500C310), // TO DO: Need to classify error.
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN);
            throw new TableauRuntimeException(errInfo, t);
        } finally {
            // Cleanup covers only files this method created: the two split parts and, when an
            // upload happened, its reduced file. The incoming file is left to the caller.
            if (datasourceParts != null) {
                FileUtil.deleteAndLogFailure(datasourceParts.getSeparatedDatasourceFile());
                FileUtil.deleteAndLogFailure(datasourceParts.getTdsFile());
            }
            if (result != null) {
                FileUtil.deleteAndLogFailure(result.getReducedFile());
            }
 
        }
    }
}
