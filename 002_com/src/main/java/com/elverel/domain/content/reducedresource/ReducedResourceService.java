/*
 * Links published workbooks and data sources, stored in reduced form, to the external files they
 * need: extracts held by the extract storage service and at most one custom geocoding entry per
 * workbook. Lookups merge extracts and geocoding into one locator, always extracts first and
 * geocoding last. getExternalFileInfo measures each file in a locator, and the associate methods
 * use that list to record extracts and geocoding against content inside a caller's transaction.
 * Assembling a complete file is handed to the assembly helper, except when no external files are
 * known; then the stored file is only copied. Compatibility and upload calls are passed to other
 * services, and checked failures are wrapped in unchecked ones.
 */
package com.elverel.domain.content.reducedresource;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.content.util.CleanupOnFailureHelperWrapper;
import com.elverel.domain.content.util.ICleanupOnFailureHelper;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.extracts.IReducedResourceCompatService;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.extracts.storage.ExtractPointer;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.extracts.storage.IExtractSession;
import com.elverel.domain.extracts.storage.IExtractSessionService;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.extracts.storage.extract.IExtract;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.resource.maps.ICustomGeocodingDescriptor;
import com.elverel.resource.maps.IGeocodingInfoService;
import com.elverel.resource.usage.ResourceType;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.file.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ReducedResourceService
    implements IReducedWorkbookService,
      IReducedResourcePublishingService
{
    /**
     * Collaborators set once by constructor injection; extract calls go to the storage, session
     * and extract services, and geocoding calls go to the geocoding info service.
     */
    private final IExtractStorageService m_extractStorageService;
    private final IExtractSessionService m_extractSessionService;
    private final IExtractService m_extractService;
    private final IGeocodingInfoService m_geocodingInfoService;
    private final ResourceAssemblyUtil m_resourceAssemblyUtil;
    private final IReducedResourceCompatService m_reducedResourceCompatService;

    private static final Logger S_LOGGER = LoggerFactory.getLogger(ReducedResourceService.class);

    @Autowired
    public ReducedResourceService(
            IExtractStorageService extractStorageService,
            IExtractSessionService extractSessionService,
            IExtractService extractService,
            IGeocodingInfoService geocodingInfoService,
            ResourceAssemblyUtil resourceAssemblyUtil,
            IReducedResourceCompatService reducedResourceCompatService)
    {
        m_extractStorageService = extractStorageService;
        m_extractSessionService = extractSessionService;
        m_extractService = extractService;
        m_geocodingInfoService = geocodingInfoService;
        m_resourceAssemblyUtil = resourceAssemblyUtil;
        m_reducedResourceCompatService = reducedResourceCompatService;
    }

    /**
     * Merges an extract set and an optional geocoding entry into one locator, or returns empty
     * when both are null. The builder's size hint counts the extracts plus one for geocoding, so
     * two extracts and a geocoding entry give a hint of 3. A non-null but empty extract set still
     * yields a present locator.
     */
    private static Optional<ExternalFilesLocator> convertToFileLocator(
            ExtractStorageItemSet extracts,
            ICustomGeocodingDescriptor geocoding)
    {
        if (extracts == null && geocoding == null) {
            return Optional.empty();
        }
        ExternalFilesLocator.Builder resultBuilder =
            ExternalFilesLocator.builderWithExpectedSize(
                ((extracts != null) ? extracts.size() : 0) +
                ((geocoding != null) ? 1 : 0));
        if (extracts != null) {
            resultBuilder.add(extracts);
        }
        if (geocoding != null) {
            // Geocoding is keyed by its storage id, and its type comes from the descriptor's
            // resource type, so an unexpected resource type throws IllegalArgumentException here.
            resultBuilder.add(getExternalFileType(geocoding), geocoding.getSosId());
        }
        return Optional.of((ExternalFilesLocator)resultBuilder.build());
    }

    /**
     * Extracts are looked up for every content type, but geocoding only for workbooks, so a data
     * source never gets a geocoding entry in its locator.
     */
    public Optional<ExternalFilesLocator> getExternalFilesAssociatedWithContent(
            ContentType contentType,
            int contentId)
    {
        Optional<ExtractStorageItemSet> extracts =
           m_extractStorageService.getExtractsForContent(contentType, contentId);

        ICustomGeocodingDescriptor geocoding = null;

        if (contentType == ContentType.WORKBOOK) {
            geocoding = m_geocodingInfoService.getWorkbookEntry(contentId);
        }

        return convertToFileLocator(extracts.orElse(null), geocoding);
    }

    /**
     * Only geocoding adds to the total: the result is the geocoding entry's size, or 0 when the
     * workbook has none.
     */
    public long getWorkbookExternalFileSizeMinusExtracts(int workbookId)
    {
        long result = 0;

        ICustomGeocodingDescriptor geocoding =
                m_geocodingInfoService.getWorkbookEntry(workbookId);

        if (geocoding != null) {
            result += geocoding.getSize();
        }

        return result;
    }

    /**
     * Works like the content lookup, but the extracts come from an open workbook session; a null
     * workbook id skips the geocoding lookup.
     */
    public Optional<ExternalFilesLocator> getExternalFilesAssociatedWithWorkbookSession(
            String sessionId,
            Integer workbookId)
    {
        Optional<ExtractStorageItemSet> extracts =
            m_extractSessionService.getExtractsAssociatedWithSession(sessionId, IExtractSession.SessionType.Workbook);

        ICustomGeocodingDescriptor geocoding =
            (workbookId == null) ? null : m_geocodingInfoService.getWorkbookEntry(workbookId);

        return convertToFileLocator(extracts.orElse(null), geocoding);
    }

    /**
     * Finds the geocoding entry by resource type and storage id, then returns its size.
     */
    private long getGeocodingSize(ExternalFileType externalFileType, String sosId)
    {
            ICustomGeocodingDescriptor descriptor =
                m_geocodingInfoService.findCustomEntryByName(
                    getGeocodingResourceType(externalFileType), sosId);

        // Fails fast with NullPointerException when no entry matches, so a stale locator is not
        // reported with a made-up size.
        Preconditions.checkNotNull(descriptor);
        return descriptor.getSize();
    }

    /**
     * Maps the three extract kinds of external file to storage item types; the geocoding kinds are
     * not extracts and throw IllegalArgumentException.
     */
    private ExtractStorageItemType getExtractStorageType(ExternalFileType externalFileType)
    {
        switch (externalFileType) {
            case HYPER_DATABASE:
                return ExtractStorageItemType.HYPER_DATABASE;
            case TDE_FILE:
                return ExtractStorageItemType.TDE_FILE;
            case EXTRACT_FOLDER:
                return ExtractStorageItemType.EXTRACT_FOLDER;
            default:
                throw new IllegalArgumentException(externalFileType.toString());
        }
    }

    /**
     * Reverse of the mapping above, used when a locator is built from storage pointers.
     */
    private ExternalFileType getExternalFileType(ExtractStorageItemType extractStorageItemType)
    {
        switch (extractStorageItemType) {
            case HYPER_DATABASE:
                return ExternalFileType.HYPER_DATABASE;
            case TDE_FILE:
                return ExternalFileType.TDE_FILE;
            case EXTRACT_FOLDER:
                return ExternalFileType.EXTRACT_FOLDER;
            default:
                throw new IllegalArgumentException(extractStorageItemType.toString());
        }
    }

    /**
     * Uses the descriptor's resource type to choose between the two geocoding file types.
     */
    private static ExternalFileType getExternalFileType(ICustomGeocodingDescriptor geocoding)
    {
        switch (geocoding.getResourceType()) {
        case Geocoding:
            return ExternalFileType.GEOCODING;
        case GeocodingHyper:
            return ExternalFileType.GEOCODING_HYPER;
        default:
            throw new IllegalArgumentException(geocoding.getResourceType().toString());
        }
    }

    /**
     * Reverse of the geocoding mapping, used to look up or record an entry by resource type.
     */
    private static ResourceType getGeocodingResourceType(ExternalFileType externalFileType)
    {
        switch (externalFileType) {
        case GEOCODING:
            return ResourceType.Geocoding;
        case GEOCODING_HYPER:
            return ResourceType.GeocodingHyper;
        default:
            throw new IllegalArgumentException(externalFileType.toString());
        }
    }

    // *************************************************************************
    // creating/storing/accessing reduced resources
    // *************************************************************************
    @Override
    public ExternalFileInfoList getExternalFileInfo(
            ExternalFilesLocator externalFilesLocator)
    {
        // Builds one info entry per locator item, in locator order, each passed with the flag
        // true.
        Preconditions.checkNotNull(externalFilesLocator);
        ExternalFileInfoList.Builder builder =
            ExternalFileInfoList.builderWithExpectedSize(
                externalFilesLocator.getItems().size());

        for (ExternalFilePointer fp : externalFilesLocator.getItems()) {
            switch (fp.getType()) {
            case HYPER_DATABASE:
            case TDE_FILE:
            case EXTRACT_FOLDER:
                // Extract sizes come from the storage service's slowlyGetExtractSize, so the cost
                // of this loop grows with the number of extract items.
                builder.add(fp.getType(), fp.getName(),
                            m_extractStorageService.slowlyGetExtractSize(
                                new ExtractPointer(getExtractStorageType(fp.getType()), fp.getName())),
                            true);
                break;
            case GEOCODING:
            case GEOCODING_HYPER:
                builder.add(fp.getType(), fp.getName(),
                            getGeocodingSize(fp.getType(), fp.getName()),
                            true);
                break;

            default:
                throw new IllegalArgumentException(fp.getType().toString());
            }
        }

        // A locator holding only an unsupported type throws partway through, and no partial list
        // is returned.
        return (ExternalFileInfoList)builder.build();
    }

    @Override
    public ExtractStorageFormat getExtractStorageFormat(
            ExternalFilesLocator externalFilesLocator)
    {
        // Set when a folder entry is seen, but any individual extract file wins the moment it is
        // met, even if a folder came first.
        boolean seenExtractFolder = false;
        for (ExternalFilePointer fp : externalFilesLocator.getItems()) {
            switch (fp.getType()) {
            case HYPER_DATABASE:
            case TDE_FILE:
                // Returns at once, so for items [EXTRACT_FOLDER, TDE_FILE] the result is
                // INDIVIDUAL rather than EXTRACT_FOLDER.
                return ExtractStorageFormat.INDIVIDUAL;

            case EXTRACT_FOLDER:
                seenExtractFolder = true;
                break;

            case GEOCODING:
            case GEOCODING_HYPER:
                // Geocoding has no effect on the format, so a locator with only geocoding gives
                // NO_EXTRACTS.
                break;

            default:
                throw new IllegalArgumentException(fp.getType().toString());
            }
        }

        // Example: [GEOCODING, EXTRACT_FOLDER] returns EXTRACT_FOLDER, while an empty locator
        // returns NO_EXTRACTS.
        return seenExtractFolder ? ExtractStorageFormat.EXTRACT_FOLDER : ExtractStorageFormat.NO_EXTRACTS;
    }

    /**
     * Copies the stored file unchanged into a new temp file whose suffix depends on whether the
     * resource is a workbook. The caller receives that temp file.
     */
    private File copyResourceFile(IPublishedResource resource, File reducedFilePath) {
        File completeFile = null;

        try {
            completeFile = File.createTempFile("Complete" + resource.getResourceType(),
                    (resource.getResourceType() == IPublishedResource.Type.Workbook) ? ".twbx" : ".tdsx");
            Files.copy(
                reducedFilePath.toPath(),
                completeFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
            return completeFile;
        } catch (Throwable t) {
            // Any failure after the temp file is made removes it, so a half-written copy is not
            // left behind.
            FileUtil.deleteAndLogFailure(completeFile);
            // Unchecked throwables are rethrown as they are; checked ones such as IOException are
            // wrapped in the project's runtime exception with a fixed error code.
            Throwables.throwIfUnchecked(t);
            throw new TableauRuntimeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(-123305642),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                            t);
        }
    }

    /**
     * Only workbooks and data sources have content types; any other resource type throws
     * IllegalArgumentException.
     */
    private ContentType contentTypeFromResourceType(IPublishedResource.Type resourceType)
    {
        switch (resourceType) {
        case Workbook:
            return ContentType.WORKBOOK;
        case Datasource:
            return ContentType.DATASOURCE;
        default:
            throw new IllegalArgumentException(resourceType.toString());
        }
    }

    /**
     * Resolves the external files, then assembles a complete file, or copies the stored file when
     * nothing needs to be added.
     */
    @Override
    public File constructCompleteResourceFile(
            IUser user,
            IPublishedResource resource,
            File reducedFilePath,
            String cookieWorkgroupSessionId,
            ExternalFilesLocator externalFilesLocator)
    {
        // With no locator passed in, the files recorded against the stored content are used, found
        // by resource type and id.
        if (externalFilesLocator == null) {
            externalFilesLocator =
                getExternalFilesAssociatedWithContent(
                    contentTypeFromResourceType(resource.getResourceType()),
                    resource.getId()).orElse(null);
        }

        if (externalFilesLocator == null) {
            // No external files are recorded, so the stored file is copied as is without assembly.
            S_LOGGER.warn("{} '{}' id={} was stored in reduced form, even though it is actually complete",
                resource.getResourceType(), resource.getName(), resource.getId());
            return copyResourceFile(resource, reducedFilePath);
        }

        // When a locator is passed in, the stored associations are not consulted at all; the
        // helper works only from that locator.
        return m_resourceAssemblyUtil.constructCompleteResourceFile(user, resource, reducedFilePath,
                cookieWorkgroupSessionId, externalFilesLocator);
    }

    /**
     * Overload that always looks up the stored associations, by passing a null locator.
     */
    @Override
    public File constructCompleteResourceFile(
            IUser user,
            IPublishedResource resource,
            File filePath,
            String cookieWorkgroupSessionId)
    {
        return constructCompleteResourceFile(user, resource, filePath, cookieWorkgroupSessionId, null);
    }

    /**
     * Overload with no cookie session id; it passes an empty string rather than null.
     */
    public File constructCompleteResourceFile(
            IUser user,
            IPublishedResource resource,
            File filePath)
    {
        return constructCompleteResourceFile(user, resource, filePath, "");
    }

    /**
     * Delegates fully to the assembly helper. Here the caller lists the parent extract set and the
     * requested extract files directly, and no geocoding is added.
     */
    public File constructCompleteDatasourceFile(
            IUser user,
            int siteId,
            String datasourceName,
            File tdsOrReducedTdsx,
            String cookieWorkgroupSessionId,
            ExtractStorageItemSet parentExtractSet,
            List<String> requestedExtractFiles)
     {
        return m_resourceAssemblyUtil.constructCompleteDatasourceFile(user,
                siteId,
                datasourceName,
                tdsOrReducedTdsx,
                cookieWorkgroupSessionId,
                parentExtractSet,
                requestedExtractFiles);
    }

    /**
     * Builds a locator from the given extract pointers plus the workbook's geocoding entry, and
     * assembles using the session id instead of a user.
     */
    public File constructCompleteWorkbookFileForPublicRefresh(
            String sessionId,
            IWorkbook workbook,
            String reducedTwbx,
            ExtractLocator extractLocator)
    {
        ICustomGeocodingDescriptor geocoding =
            m_geocodingInfoService.getWorkbookEntry(workbook.getId());

        // Size hint example: one geocoding entry and two extract pointers give 3.
        ExternalFilesLocator.Builder resultBuilder =
            ExternalFilesLocator.builderWithExpectedSize(
                ((geocoding != null) ? 1 : 0) +
                extractLocator.size());
        for (ExtractPointer ep : extractLocator.getItems()) {
            // Each storage pointer type is mapped back to an external file type, so a pointer of
            // any other type throws IllegalArgumentException.
            resultBuilder.add(getExternalFileType(ep.getType()), ep.getName());
        }

        if (geocoding != null) {
            // Added after the extracts, keeping the same order as the locators built from stored
            // associations.
            resultBuilder.add(getExternalFileType(geocoding), geocoding.getSosId());
        }

        return m_resourceAssemblyUtil.constructCompleteResourceFile(sessionId,
            (Workbook)workbook.getStructuralObject(),
            new File(reducedTwbx),
            (ExternalFilesLocator)resultBuilder.build());
    }

    /**
     * Maps the publishing resource type to the compatibility service's own enum; other values
     * throw IllegalArgumentException.
     */
    private IReducedResourceCompatService.ResourceType convertResourceType(
            IPublishedResource.Type type)
    {
        switch (type)
        {
        case Workbook:
            return IReducedResourceCompatService.ResourceType.Workbook;
        case Datasource:
            return IReducedResourceCompatService.ResourceType.Datasource;
        default:
            throw new IllegalArgumentException(type.toString());
        }
    }

    // *************************************************************************
    // backward-compatibility-related methods
    // *************************************************************************
    @Override
    public File prepareResourceRevisionFile(IPublishedResource.Type resourceType, String resourceName, String srcFilePath, IUser user, String cookieWorkgroupSessionId)
    {
        try
        {
            return m_reducedResourceCompatService.prepareResourceRevisionFile(convertResourceType(resourceType),
                    resourceName, srcFilePath, user, cookieWorkgroupSessionId);
        } catch (Exception e)
        {
            // Unchecked exceptions pass through unchanged; checked ones are wrapped with an error
            // code that differs from the one used for complete revision files.
            Throwables.throwIfUnchecked(e);
            throw new TableauRuntimeException(
              new ServerStatusInfo(
                new TableauErrorCode(158562438),
                  TableauErrorSource.NeedsClassification,
                  TableauStatusCode.UNKNOWN),
              e);
        }
    }

    @Override
    public File constructCompleteResourceRevisionFile(IUser user, String resourceName, IPublishedResource.Type resourceType, File srcFile, String cookieWorkgroupSessionId)
    {
        try
        {
            // The resource type is converted inside the try, but an unsupported type throws
            // IllegalArgumentException, which is unchecked and so is rethrown without wrapping.
            return m_reducedResourceCompatService.constructCompleteResourceRevisionFile(user, resourceName, convertResourceType(resourceType), srcFile, cookieWorkgroupSessionId);
        } catch (Exception e)
        {
            Throwables.throwIfUnchecked(e);
            throw new TableauRuntimeException(
              new ServerStatusInfo(
                new TableauErrorCode(41395325),
                  TableauErrorSource.NeedsClassification,
                  TableauStatusCode.UNKNOWN),
              e);
        }
    }

    @Override
    public IReducedResourcePublishingService.IUploadResult uploadExternalFiles(
            IPublishedResource.Type resourceType,
            String resourceName,
            String documentPath,
            IUser user,
            String cookieWorkgroupSessionId,
            ICleanupOnFailureHelper cleanupHelper)
    {
        // The caller's helper is wrapped in try-with-resources, so close runs on both success and
        // failure paths.
        try (ICleanupOnFailureHelper cleanupHelperInstance =
                new CleanupOnFailureHelperWrapper(cleanupHelper))
        {
            IReducedResourcePublishingService.IUploadResult result = m_resourceAssemblyUtil.
                    uploadExternalFiles(
                            resourceType,
                            documentPath,
                            resourceName,
                            user,
                            cookieWorkgroupSessionId,
                            cleanupHelperInstance);

            // Marked only after the upload returns normally; if the upload throws, close runs with
            // the operation never marked as succeeded.
            cleanupHelperInstance.setOperationSucceeded();
            return result;
        }
    }

    // *************************************************************************
    // Preparing/commit/rollback of storing completed extracts with workbooks
    // *************************************************************************
    private String getEncryptionKeyId(String extractsDescriptor)
    {
        List<IExtract> oldExtracts = m_extractService.getExtractsByDescriptor(extractsDescriptor);

        String encryptionKeyId = null;

        if (oldExtracts != null && !oldExtracts.isEmpty())
        {
            encryptionKeyId = oldExtracts.get(0).getEncryptionKeyId();
        }

        return encryptionKeyId;
    }

    /**
     * Turns the info list into an extract locator and records it with the storage service,
     * together with a size and key id taken from a folder entry.
     */
    private void associateExtractsWithContent(
            IAuthenticatedUser user,
            ContentType contentType,
            int contentId,
            ExternalFileInfoList fileInfoList)
    {
        ExtractLocator.Builder extractLocatorBuilder =
            ExtractLocator.builderWithExpectedSize(fileInfoList.size());
        // Both stay 0 and null unless a folder entry is present; with several folder entries the
        // last one sets them.
        long extractSize = 0;
        String encryptionKeyId = null;

        for (ExternalFileInfo fi : fileInfoList) {
            switch (fi.getType()) {
            case HYPER_DATABASE:
                extractLocatorBuilder.add(ExtractStorageItemType.HYPER_DATABASE, fi.getName());
                break;
            case TDE_FILE:
                extractLocatorBuilder.add(ExtractStorageItemType.TDE_FILE, fi.getName());
                break;
            case EXTRACT_FOLDER:
                // Only the folder's size is passed on; individual extract files add their names
                // but not their sizes.
                extractSize = fi.getSize();
                encryptionKeyId = getEncryptionKeyId(fi.getName());
                extractLocatorBuilder.add(ExtractStorageItemType.EXTRACT_FOLDER, fi.getName());
                break;
            case GEOCODING:
            case GEOCODING_HYPER:
                // Geocoding entries are skipped here and are handled by the geocoding association.
                // They are allowed only on workbooks, and otherwise throw IllegalStateException.
                Preconditions.checkState(contentType == ContentType.WORKBOOK);
                break;
            default:
                throw new IllegalArgumentException(fi.getType().toString());
            }
        }

        m_extractStorageService.associateExtractsWithContent(user, contentType, contentId,
                extractLocatorBuilder.buildIfNotEmpty().orElse(null),
                encryptionKeyId,
                extractSize);
    }

    /**
     * Records the single geocoding entry in the list against the workbook, or removes the
     * workbook's geocoding entries when the list has none.
     */
    private void associateGeocodingWithWorkbook(
            IAuthenticatedUser user,
            int workbookId,
            ExternalFileInfoList fileInfoList)
    {
        ExternalFileInfo geoInfo = null;

        for (ExternalFileInfo fi : fileInfoList) {
            if (fi.getType() == ExternalFileType.GEOCODING ||
                fi.getType() == ExternalFileType.GEOCODING_HYPER) {
                // A second geocoding entry fails this check with IllegalStateException, so a
                // workbook holds at most one.
                Preconditions.checkState(geoInfo == null);
                geoInfo = fi;
            }
        }

        if (geoInfo == null) {
            // Without a geocoding entry any earlier association is cleared, so republishing
            // without geocoding does not keep the old one.
            m_geocodingInfoService.dissociateEntries(workbookId);
        }
        else {
            m_geocodingInfoService.associateEntryWithWorkbook(
                user,
                workbookId,
                getGeocodingResourceType(geoInfo.getType()),
                geoInfo.getName(),
                geoInfo.getSize());
        }
    }

    /**
     * MANDATORY propagation makes Spring throw when no transaction is active, so callers must open
     * one first; rollbackFor=Exception also rolls back on checked exceptions.
     */
    @Override
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.MANDATORY)
    public void associateExternalFilesWithContent(
            IAuthenticatedUser user,
            ContentType contentType,
            int contentId,
            ExternalFileInfoList fileInfoList)
    {
        // Extracts are recorded first; for a non-workbook, a geocoding entry fails inside that
        // step and rolls back the caller's transaction.
        associateExtractsWithContent(user, contentType, contentId, fileInfoList);
        if (contentType == ContentType.WORKBOOK) {
            associateGeocodingWithWorkbook(user, contentId, fileInfoList);
        }
    }

    /**
     * REQUIRED propagation joins the caller's transaction or starts a new one, so both removals
     * commit or roll back together.
     */
    @Override
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public void dissociateExternalFilesWithContent(
            ContentType contentType,
            int contentId)
    {
        // Extract associations are removed for every content type, but geocoding entries only for
        // workbooks, matching how they were associated.
        m_extractStorageService.dissociateExtracts(contentType, contentId);

        if (contentType == ContentType.WORKBOOK) {
            m_geocodingInfoService.dissociateEntries(contentId);
        }
    }
}
