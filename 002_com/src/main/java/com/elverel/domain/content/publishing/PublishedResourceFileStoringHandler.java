package com.elverel.domain.content.publishing;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.dao.IPublishedResourceVersionDao;
import com.elverel.domain.content.exceptions.errorcodes.PublishedResourceErrorCode;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.RevisionNotFoundException;
import com.elverel.domain.exceptions.TableauNativeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.SosLocation;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.LocalDataInfo;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourceExceptionType;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Abstract base for reading, storing and pruning published resource files in the repository.
 * Subclasses supply getResourceName, which appears in every log and error message here.
 */
abstract public class PublishedResourceFileStoringHandler
{
    /** The logger. */
    private static final Logger LOGGER = LoggerFactory.getLogger(PublishedResourceFileStoringHandler.class);

    final IPublishedResourceVersionDao<? extends IResourceVersion> m_resourceVersionDao;

    final IAuthorizationService m_authorizationService;

    final ISiteService m_siteService;

    final IAppConfig m_appConfig;

    /**
     * Field-injected, unlike the final fields set by the constructor, so the constructor must not
     * use m_registry or m_reducedResourcePublishingService.
     */
    @Autowired
    protected IRegistry m_registry;

    @Autowired
    protected IReducedResourcePublishingService m_reducedResourcePublishingService;

    /**
     * Helper method to return only the resource name.
     */
    abstract String getResourceName();

    PublishedResourceFileStoringHandler(IPublishedResourceVersionDao<? extends IResourceVersion> resourceVersionDao,
                                        IAuthorizationService authorizationService,
                                        ISiteService siteService,
                                        IAppConfig appConfig)
    {
        super();
        m_resourceVersionDao = resourceVersionDao;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_appConfig = appConfig;
    }

    /**
     * Retrieves the file for the resource from the repository.
     * Note: You should delete this file once you no longer need it.
     * @param resource the published resource
     * @param useReduced set to true if you want the reduced data id.
     * @return null if the specified file is not found in the repository, otherwise the repository file.
     * @throws Exception
     */
    File getRepositoryFile(IPublishedResource resource,
                           boolean useReduced) throws Exception
    {
        // The id and the sos type switch together. Pairing a reduced id with the complete type, or
        // the reverse, would look in the wrong store.
        String sosId = useReduced ? resource.getReducedDataId() : resource.getDataId();
        String sosType = useReduced ? resource.getReducedSosType() : resource.getSosType();
        IAccess access = m_registry.getAccess(sosType);
        // The temp file exists before any check, so every failure path below deletes it. A failure
        // here is outside the try and propagates. The caller owns and deletes a non-null result.
        File repositoryFile = File.createTempFile("repoItem", ".tmp");
        try {
            // A null access throws inside the try and ends as a null return, not an exception.
            Preconditions.checkState(access != null);
            // A false result means the id was not found. The empty temp file is removed so a null
            // return never leaves a file behind.
            if (!access.copyFile(sosId, repositoryFile)) {
                FileUtils.deleteQuietly(repositoryFile);
                repositoryFile = null;
            }
        } catch (Throwable e) {
            LOGGER.error(String.format("Failed to copy %s file with id %s from sos type %s", getResourceName(), sosId, sosType), e);
            FileUtils.deleteQuietly(repositoryFile);
            repositoryFile = null;
        }
        return repositoryFile;
    }

    /**
     * Retrieves the file for the resource from the repository and its external files.
     * Note: You should delete this file once you no longer need it.
     * @param resource the published resource
     * @return the reduced repository file combined with its external files.
     * @throws Exception
     */
    File getRepositoryFileWithExternalFiles(IAuthenticatedUser user,
                                            IPublishedResource resource) throws Exception {

        // May be null if the fetch failed. It is passed on to constructCompleteResourceFile
        // unchanged.
        File fileWithoutExtract = getRepositoryFile(resource, true);
        try {
            return constructCompleteResourceFile(user, resource, fileWithoutExtract);
        }
        finally {
            // The reduced temp file is always deleted, even on success, because the combined
            // result is a separate file. deleteQuietly accepts null.
            FileUtils.deleteQuietly(fileWithoutExtract);
        }
    }

    /**
     * @param user
     * @param resource the published resource of which you are trying to construct the resource file for
     * @param fileToCombine
     * @return the file with the external files combined.
     * @throws Exception
     */
    public File constructCompleteResourceFile(IAuthenticatedUser user,
                                              IPublishedResource resource,
                                              File fileToCombine) throws Exception {
        IUser userEntity = user.getUser();
        return m_reducedResourcePublishingService.constructCompleteResourceFile(userEntity, resource, fileToCombine, user.getSessionId());
    }

    /**
     * Retrieves the complete or the reduced resource file from the repository based on which file is present
     * and also based on whether or not external files should be combined with the reduced resource file.
     * Note: You should delete this file once you no longer need it.
     *
     * @param resource the published resource
     * @return the complete repository file, the reduced repository file or null if neither file exists for the resource.
     */
    public File getPublishedResourceFile(IAuthenticatedUser user,
                                         IPublishedResource resource,
                                         boolean withExternalFiles) throws Exception {

        File repositoryFile = null;

        // The complete file wins when both kinds of id are set. withExternalFiles only matters on
        // the reduced path. Returns null when neither kind exists or the fetch fails.
        if (hasCompleteResourceFile(resource)) {
            repositoryFile = getRepositoryFile(resource, false);
        }
        else if (hasReducedResourceFile(resource)) {
            if (withExternalFiles) {
                repositoryFile = getRepositoryFileWithExternalFiles(user, resource);
            }
            else {
                repositoryFile = getRepositoryFile(resource, true);
            }
        }

        return repositoryFile;
    }

    /**
     * @param resource
     * @return true if the repository contains a file with all extracts for the resource.
     */
    protected boolean hasCompleteResourceFile(IPublishedResource resource) {
        // Either id counts, but getRepositoryFile(resource, false) reads only getDataId and
        // getSosType.
        return resource.getRepositoryDataId() != null || resource.getDataId() != null;
    }

    /**
     * @param resource
     * @return true if the repository contains a file without extracts for the resource.
     */
    protected boolean hasReducedResourceFile(IPublishedResource resource) {
        return resource.getRepositoryExtractDataId() != null || resource.getReducedDataId() != null;
    }

    /**
     * Whether extracts should be added to revision files built from reduced resource files.
     */
    protected boolean shouldAddExtractsToReducedRevisionFiles()
    {
        // When an override returns false, prepareResourceRevisionFile returns the bare reduced
        // file.
        return true;
    }

    /**
     * Retrieves the current resource revision file for the resource from the repository.
     * @param resource the published resource
     * @return null if the specified file is not found in the repository, otherwise the repository file.
     * @throws Exception
     */
    @Instrumented("handler.publishing.publishedResourceFileStoring.prepareResourceRevisionFile")
    public File prepareResourceRevisionFile(IAuthenticatedUser user,
                                            IPublishedResource resource) throws Exception {
        File repositoryFile = null;
        if (hasCompleteResourceFile(resource)) {
            repositoryFile = getRepositoryFile(resource, false);
        }
        else if (hasReducedResourceFile(resource)) {
            repositoryFile = getRepositoryFile(resource, true);

            // The service builds a new file from the reduced file's path, and the reduced temp
            // file is then always deleted. When this branch is skipped, the reduced file itself is
            // returned for the caller to delete.
            if (repositoryFile != null && shouldAddExtractsToReducedRevisionFiles()) {
                try {
                    IUser userEntity = user.getUser();
                    return m_reducedResourcePublishingService.prepareResourceRevisionFile(resource.getResourceType(),
                            resource.getName(), repositoryFile.getAbsolutePath(), userEntity, user.getSessionId());
                }
                finally {
                    FileUtils.deleteQuietly(repositoryFile);
                }
            }
        }
        return repositoryFile;
    }

    /**
     * @param user
     * @param resource
     * @param fileToCombine
     * @return the file with the external files combined.
     */
    public File constructCompleteResourceRevisionFile(IAuthenticatedUser user, IPublishedResource resource, File fileToCombine) {
        IUser userEntity = user.getUser();
        return m_reducedResourcePublishingService.constructCompleteResourceRevisionFile(userEntity, resource.getName(), resource.getResourceType(), fileToCombine, user.getSessionId());
    }

    /** Describes the options for storing a repo file. */
    public class RepoStorage {
        public boolean uploadExtracts;
        public boolean uploadGeocoding;
        public boolean storeComplete;

        /**
         * Derived, not stored. storeComplete is set independently, so a result can store both the
         * complete and the reduced file.
         */
        public boolean storeReduced() {
            return (this.uploadExtracts || this.uploadGeocoding);
        }
    }

    /** Description of extract status of a twb / tds / etc. */
    public static class ExternalFileStatus {
        public boolean hasActiveExtracts;
        public boolean hasIncrementableExtracts;
        public boolean hasFirebirdExtracts;
        public boolean hasRootExtractConnection;
        public String localDataType;
    }

    /**
     * Helper to determine options for storing a possibly hybrid repo file.
     * @param externalFileStatus
     *      the extract status
     * @param calculateChecksum
     *      true if the complete file should be stored where it is optional.
     * @param externalFilesOnServer
     *      true if the external files are on the server.
     * @return
     *      the RepoStorage description
     */
    public RepoStorage determineRepoStorage(ExternalFileStatus externalFileStatus,
                                            boolean calculateChecksum,
                                            boolean externalFilesOnServer) {
        // Every branch leaves storeComplete or storeReduced() true, so something is always stored.
        // Example: no active extracts, type "hyper", root extract connection, files not on server,
        // no checksum gives uploadGeocoding only, storeComplete false, storeReduced true.
        RepoStorage repoStorage = new RepoStorage();
        // Case-sensitive match on exactly "hyper". A null type gives false.
        boolean geocodingUploadRequired = "hyper".equals(externalFileStatus.localDataType);
        if (externalFileStatus.hasActiveExtracts) {
            // With active extracts, upload them along with any geocoding.
            // Firebird extracts always need the complete file as well.
            repoStorage.uploadExtracts = true;
            repoStorage.uploadGeocoding = geocodingUploadRequired;
            repoStorage.storeComplete = calculateChecksum || externalFileStatus.hasFirebirdExtracts;
        } else if (geocodingUploadRequired) {
            // Upload the geocoding, and the extract as well if it is on the server.
            repoStorage.uploadGeocoding = true;
            repoStorage.uploadExtracts = (externalFileStatus.hasRootExtractConnection && externalFilesOnServer);
            repoStorage.storeComplete = calculateChecksum;
        } else if (externalFileStatus.hasRootExtractConnection && externalFilesOnServer) {
            // Upload the extract, and the complete file if requested.
            repoStorage.storeComplete = calculateChecksum;
            // Always true here, since the branch condition requires it.
            repoStorage.uploadExtracts = externalFileStatus.hasRootExtractConnection;
        } else {
            // Complete file and nothing else.
            repoStorage.storeComplete = true;
        }
        return repoStorage;
    }

    /**
     * Retrieves the requested version of the resource from the repository.
     * Note: You should delete this file once you no longer need it. This
     * method will return a file handle to a temporary file managed by the
     * caller.
     *
     * @param resource
     *            the published resource
     * @param versionNumber
     *            the version of the resource to retrieve
     * @return the repository file.
     * @throws RevisionNotFoundException if the version or its file is not found.
     * @throws Exception
     */
    public File restoreResourceRevisionFile(IPublishedResource resource, int versionNumber)
        throws Exception
    {
        // Validation runs first, so head, non-positive and future versions are rejected before any
        // lookup.
        assertValidVersionRequested(resource, versionNumber);
        LOGGER.info(String.format("File for non-head revision requested for %s [%d] revision [%d]", getResourceName(), resource.getId(), versionNumber));
        // The site id comes from the resource here, while removeResourceRevisionFileReference
        // takes it from the user.
        Integer siteId = resource.getSiteId();

        IResourceVersion resourceVersion = getResourceVersionTransactional(resource, versionNumber, siteId);
        if (resourceVersion != null) {
            String fileContentKey = resourceVersion.getContentKey();
            // A version row with a null content key is reported as deleted rather than as not
            // found.
            if (fileContentKey == null) {
                String message = String.format("%s [%d] was deleted for version %d", getResourceName(), resource.getId(), versionNumber);
                throw new RevisionNotFoundException(message);
            }
            // Versions without a sos type are read from the "revision" store, the only store
            // removeResourceRevisionFileContent deletes from.
            String revisionType = resourceVersion.getSosType() == null ? "revision" : resourceVersion.getSosType();
            IAccess access = m_registry.getAccess(revisionType);
            File revisionFile = access.getFile(fileContentKey);
            if (revisionFile == null) {
                String message = String.format("No revision found for version %d of resource %d with key %s.", versionNumber, resource.getId(), fileContentKey);
                throw new RevisionNotFoundException(message);
            }
            LOGGER.info(String.format("%s version %d for Id %d retrieved into temp file %s", getResourceName(), versionNumber, resource.getId(),
                                      revisionFile.getAbsolutePath()));
            return revisionFile;
        }

        String message = String.format("%s version %d for Id %d was not found", getResourceName(), versionNumber, resource.getId());
        throw new RevisionNotFoundException(message);
    }

    /**
     * Looks up the resource version in a read-only transaction.
     * @param resource
     * @param versionNumber
     * @param siteId
     * @return The resource version object associated with the identifying resource.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private IResourceVersion getResourceVersionTransactional(IPublishedResource resource, int versionNumber, Integer siteId)
    {
        return m_resourceVersionDao.findVersionByResourceIdAndVersionNumber(siteId, resource.getId(), versionNumber);
    }

    /**
     * Verify that the requested version number is valid given the state of the resource.
     * @param resource
     * @param versionNumber
     */
    private void assertValidVersionRequested(IPublishedResource resource, int versionNumber)
    {
        // Checks run in order: no head, version <= 0, version equal to head, version above head.
        // With head 5, versions 1-4 pass, 5 is forbidden, 6 is not found and 0 is an invalid
        // parameter.
        Integer headRevision = resource.getContentVersion();
        if (headRevision == null) {
            String message = String.format("Version number invalid for %s [%d] at version [%d]. No versions exist.", getResourceName(), resource.getId(), versionNumber);
            throw new InvalidParameterException(PublishedResourceErrorCode.VERSION_NUMBER_NOT_VALID, message);
        }
        else if (versionNumber <= 0) {
            String message = String.format("Version number %d was bad %d for %s [%d]", versionNumber, headRevision, getResourceName(), resource.getId());
            throw new InvalidParameterException(PublishedResourceErrorCode.VERSION_NUMBER_NOT_VALID, message);
        }
        else if (headRevision.intValue() == versionNumber) {
            // The head version is not available as a revision.
            LOGGER.info(String.format("File for 'head' revision requested for %s [%d]", getResourceName(), resource.getId()));
            // The head is not kept as a revision, so asking for it is forbidden rather than
            // reported as not found.
            throw new ForbiddenOperationException(CommonErrorCode.REVISION_NOT_FOUND);
        }
        else if (headRevision.intValue() < versionNumber) {
            // someone requested a revision greater than the head version.
            LOGGER.info(String.format("Version number %d was larger than head version %d for %s [%d]", versionNumber, headRevision, getResourceName(), resource.getId()));
            throw new RevisionNotFoundException();
        }
    }

    /**
     * Remove the specified version from the database. Returns the key of the stored
     * content, or null if no such version exists. Use removeResourceRevisionFileContent to delete the content.
     */
    @Transactional(rollbackFor = Exception.class,
                   noRollbackFor = { InvalidParameterException.class,
                                     ForbiddenOperationException.class,
                                     RevisionNotFoundException.class },
                   propagation = Propagation.REQUIRED)
    public String removeResourceRevisionFileReference(IUser user, IPublishedResource resource, int versionNumber)
        throws Exception
    {
        assertValidVersionRequested(resource, versionNumber);
        // The site id comes from the user, not from the resource.
        Integer siteId = user.getSiteId();
        IResourceVersion version = getResourceVersionTransactional(resource, versionNumber, siteId);
        if (version == null) {
            LOGGER.warn(String.format("No version found for id %d at version %d.", resource.getId(), versionNumber));
            // A null return is accepted by removeResourceRevisionFileContent, which then does
            // nothing.
            return null;
        }
        // Only the database reference is removed. The stored content stays until the returned key
        // is passed to removeResourceRevisionFileContent.
        m_resourceVersionDao.deleteContentByResourceIdAndVersionNumber(user.getSiteId(), resource.getId(), versionNumber);
        return version.getContentKey();
    }

    /**
     * Delete the given revision file if a key is given.
     */
    public void removeResourceRevisionFileContent(String revisionKey)
        throws Exception
    {
        if (revisionKey != null) {
            // Deletes from the "revision" store only, whatever sos type the version recorded.
            IAccess access = m_registry.getAccess("revision");
            access.delete(revisionKey);
        }
    }

    public void removeResourceRevisionFileContent(List<String> revisionKeys)
        throws Exception
    {
        // A null list does nothing. Keys are deleted one by one, so an exception leaves the
        // remaining keys undeleted.
        if (revisionKeys != null) {
            IAccess access = m_registry.getAccess("revision");
            for (String key : revisionKeys) {
                access.delete(key);
            }
        }
    }

    /**
     * Queries the DB for the content keys of all stored versions.
     */
    public List<String> getNonOrphanedVersionKeys()
    {
        return m_resourceVersionDao.getAllVersionContentKeysByType(null);
    }

    /**
     * extractData must not be null. An empty list leaves every flag false. Active extracts must
     * have a non-null extract class.
     */
    ExternalFileStatus computeExternalFileStatus(List<DatasourceInfo> extractData, LocalDataInfo localData) {
        ExternalFileStatus externalFileStatus = new ExternalFileStatus();
        externalFileStatus.localDataType = localData != null ? localData.type : null;
        for (DatasourceInfo datasource : extractData) {
            if (datasource.isExtractActive()) {
                externalFileStatus.hasActiveExtracts = true;
                if (datasource.isExtractIncrementable()) {
                    externalFileStatus.hasIncrementableExtracts = true;
                }
                if (datasource.getExtractClass().equals("firebird")) {
                    externalFileStatus.hasFirebirdExtracts = true;
                }
            }
            // Set from any datasource with a Hyper or TDE connection, whether or not its extract
            // is active.
            if (datasource.getConnections().stream().anyMatch(ConnectionInfo::isHyperOrTDEConnection)) {
                externalFileStatus.hasRootExtractConnection = true;
            }
        }
        return externalFileStatus;
    }

    /**
     * Converts a tableau exception into a platform exception.
     * @param errorCode
     * @param exc
     */
    TableauNativeException convertTableauException(IErrorCode errorCode, TableauException exc)
    {
        TableauNativeException exception;
        if (exc instanceof DataSourceException) {
            DataSourceException dse = (DataSourceException) exc;
            String msg = dse.getTypeName();
            // For NotFound errors the type name becomes the message. Other types keep the
            // exception message. The original exception is always kept as the cause.
            if (dse.getType() != DataSourceExceptionType.NotFound) {
                msg = dse.getMessage();
            }
            exception = new TableauNativeException(errorCode, msg, dse);
        }
        else {
            exception = new TableauNativeException(errorCode, exc.getMessage(), exc);
        }
        return exception;
    }

    /**
     * Deletes versions of the resource beyond the content version limit of its site.
     * @param resource
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void enforceVersionLimit(IPublishedResource resource)
    {
        // The site is read as the service process user, so the caller's own permissions do not
        // affect the lookup.
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), resource.getSiteId());
        Integer siteLimit = site.getContentVersionLimit();
        if(siteLimit != null) {
            // Subtract 1 from the site's limit because we don't want to count the head revision.
            int limitWithoutHead = siteLimit.intValue() - 1;
            int siteId = resource.getSiteId();
            m_resourceVersionDao.deleteExcessVersionsFromResource(siteId, limitWithoutHead, resource.getId());
        }
    }

    /**
     * Throws instead of returning a size when the location has no file.
     */
    long getSosFileSize(SosLocation sosLocation)
    {
        IAccess access = m_registry.getAccess(sosLocation.getType());
        File file = access.getFile(sosLocation.getId());
        if (file == null) {
            throw new IllegalStateException("No file found in sos location " + sosLocation);
        }
        return file.length();
    }
}
