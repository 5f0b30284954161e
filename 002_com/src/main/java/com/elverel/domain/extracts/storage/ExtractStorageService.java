/*
 * Tracks which extract storage belongs to a workbook, a datasource or another resource holder, and
 * keeps those links consistent. A content's extract folder is an extract row kept by
 * ExtractService, while its Hyper databases and TDE files are linked through resource-usage
 * entries. Read methods gather both kinds into an ExtractStorageItemSet, or into an ExtractLocator
 * of typed name pointers. Write methods replace the links inside a transaction and log which
 * pointers were added and removed. Other methods publish and delete Hyper or TDE files, bind
 * extracts to sessions, and register a content's extract and geocoding paths with
 * ExtractPathMapper.
 */
package com.elverel.domain.extracts.storage;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.reducedresource.ExternalFileType;
import com.elverel.domain.content.reducedresource.ExternalFilesLocator;
import com.elverel.domain.extracts.storage.extract.ExtractService;
import com.elverel.domain.extracts.storage.extract.IExtract;
import com.elverel.domain.extracts.storage.hyperextract.HyperExtractDatabase;
import com.elverel.domain.extracts.storage.hyperextract.HyperExtractDatabaseService;
import com.elverel.domain.extracts.storage.hyperextract.IHyperExtractDatabase;
import com.elverel.domain.extracts.storage.tde.ITdeFile;
import com.elverel.domain.extracts.storage.tde.TdeFile;
import com.elverel.domain.extracts.storage.tde.TdeFileService;
import com.elverel.domain.hyper.HyperDatabaseKind;
import com.elverel.domain.hyper.IHyperDatabase;
import com.elverel.domain.hyper.IHyperDatabaseService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.resource.usage.IResourceUsageEntry;
import com.elverel.resource.usage.IResourceUsageService;
import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.mutable.MutableLong;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * A service to encapsulate {@link ExtractService}, {@link HyperExtractDatabaseService}, {@link TdeFileService} and {@link IResourceUsageService}.
 */
@Component
@VisibleForTesting
public class ExtractStorageService implements IExtractStorageService {
    /**
     * One shared mapper; the only use is turning path mappings into JSON in
     * getSerializedExtractPathMapping.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final ExtractService m_extractService;
    private final HyperExtractDatabaseService m_hyperExtractDatabaseService;
    private final TdeFileService m_tdeFileService;
    private final IRegistry m_registry;
    private final IResourceUsageService m_resourceUsageService;
    private final IExtractSessionService m_extractSessionService;
    private final ExtractPathMapper m_extractPathMapper;
    private final IHyperDatabaseService m_hyperDatabaseService;
    private final HyperFileStoreUtil m_hyperFileStoreUtil;

    /**
     * Link types used for content. A content's extract folder is tracked by ExtractService rather
     * than by a usage row, so Extract is left out of this list.
     */
    private final Collection<ResourceType> m_hyperAndTdeResourceTypes;
    /**
     * Link types used for generic resource holders. For these holders, extract folders are usage
     * rows too, so Extract is included.
     */
    private final Collection<ResourceType> m_allExtractResourceTypes;

    @Autowired
    ExtractStorageService(ExtractService extractService, HyperExtractDatabaseService hyperExtractDatabaseService, TdeFileService tdeFileService,
                          IRegistry registry, IResourceUsageService resourceUsageService, IExtractSessionService extractSessionService,
                          ExtractPathMapper extractPathMapper, IHyperDatabaseService hyperDatabaseService, HyperFileStoreUtil hyperFileStoreUtil) {
        m_extractService = extractService;
        m_hyperExtractDatabaseService = hyperExtractDatabaseService;
        m_tdeFileService = tdeFileService;
        m_registry = registry;
        m_resourceUsageService = resourceUsageService;
        m_extractSessionService = extractSessionService;
        m_extractPathMapper = extractPathMapper;
        m_hyperDatabaseService = hyperDatabaseService;
        m_hyperFileStoreUtil = hyperFileStoreUtil;

        m_hyperAndTdeResourceTypes = ImmutableList.of(ResourceType.Hyper, ResourceType.TDE);
        m_allExtractResourceTypes = ImmutableList.of(ResourceType.Extract, ResourceType.Hyper, ResourceType.TDE);
    }

    /**
     * Only workbook and datasource content are accepted. Every method that passes a content type
     * through here throws IllegalArgumentException for any other type.
     */
    private ResourceHolderType getResourceHolderType(ContentType contentType) {
        switch (contentType) {
            case WORKBOOK:
                return ResourceHolderType.Workbook;
            case DATASOURCE:
                return ResourceHolderType.Datasource;
            default:
                throw new IllegalArgumentException(contentType.toString());
        }
    }

    /**
     * Adds the content's extract row, if one exists, then each Hyper or TDE item named by a usage
     * entry, looked up by id and name. An entry that is not Hyper is treated as TDE; that holds
     * because the query asks for those two types only. The result is empty when neither source
     * yields an item.
     */
    public Optional<ExtractStorageItemSet> getExtractsForContent(ContentType contentType, int contentId) {
        final ExtractStorageItemSet.Builder builder = ExtractStorageItemSet.builder();
        IExtract extract = m_extractService.getExtractForContent(contentType, contentId);
        if (extract != null) {
            builder.add(extract);
        }

        final List<IResourceUsageEntry> usageEntries = m_resourceUsageService.getEntriesByResourceTypes(getResourceHolderType(contentType), contentId, m_hyperAndTdeResourceTypes);
        for (IResourceUsageEntry usageEntry : usageEntries) {
            IExtractDatabase extractDatabase;
            if (usageEntry.getResourceType() == ResourceType.Hyper) {
                extractDatabase = m_hyperExtractDatabaseService.getById(usageEntry.getResourceId(), usageEntry.getResourceName());
            } else {
                extractDatabase = m_tdeFileService.getById(usageEntry.getResourceId(), usageEntry.getResourceName());
            }
            builder.add(extractDatabase);
        }
        return builder.buildIfNotEmpty();
    }

    public Optional<ExtractLocator> getExtractLocatorForContent(ContentType contentType, int contentId) {
        // Same lookup as getExtractsForContent, reduced to a locator of pointers.
        return getExtractsForContent(contentType, contentId).map(ExtractStorageItemSet::toLocator);
    }

    @Override
    @StructuredLogging("ExtractStorageService.associateExtractsWithContent")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void associateExtractsWithContent(IAuthenticatedUser user, ContentType contentType, int contentId, ExtractLocator extractLocator,
                                             String encryptionKeyId, long extractsSizeBytes) {
        StructuredLogger.addData("contentType", contentType, "contentId", contentId, "extractLocator", extractLocator);

        // This path hands off to dissociateExtracts, which also removes the content's extract
        // folder entries. The non-null path below only touches folder entries when the locator
        // lists none.
        if (extractLocator == null) {
            // There are no active extracts remaining. Dissociate the old ones, if any.
            Optional<ExtractLocator> oldExtractLocator = dissociateExtracts(contentType, contentId);
            StructuredLogger.addData("dissociatedExtracts", oldExtractLocator.orElse(null));
            return;
        }

        // dissociate existing hyper/tde resources
        final List<IResourceUsageService.ResourceInfo> dissociatedResources = m_resourceUsageService.deleteEntries(getResourceHolderType(contentType), contentId, m_hyperAndTdeResourceTypes);

        // The deleted Hyper and TDE links become pointers so they can be set-diffed against the
        // new locator. Pointers are compared with ExtractPointer equality.
        final Set<ExtractPointer> oldExtracts = dissociatedResources.stream()
                .map(r -> new ExtractPointer(
                        (r.resourceType == ResourceType.Hyper
                                ? ExtractStorageItemType.HYPER_DATABASE
                                : ExtractStorageItemType.TDE_FILE),
                        r.resourceName))
                .collect(Collectors.toSet());
        final Set<ExtractPointer> newExtracts = new HashSet<>();

        // Records whether the locator names any extract folder. If it names none, the folder
        // entries are removed after the loop.
        boolean seenExtractFolder = false;
        for (ExtractPointer ep : extractLocator.getItems()) {
            newExtracts.add(ep);

            switch (ep.getType()) {
                case EXTRACT_FOLDER:
                    seenExtractFolder = true;

                    // Creates the content's extract row for this folder. A non-null result is
                    // recorded as an old extracts-descriptor pointer, so a replaced folder shows
                    // up as dissociated in the log.
                    final String oldExtractsDescriptor = m_extractService.createExtractEntryForContent(user, ep.getName(), contentType, contentId, encryptionKeyId, extractsSizeBytes);
                    if (oldExtractsDescriptor != null) {
                        oldExtracts.add(ExtractPointer.extractsDescriptor(oldExtractsDescriptor));
                    }
                    break;
                case HYPER_DATABASE:
                case TDE_FILE:
                    // All Hyper and TDE links were deleted above, so every item the locator lists
                    // is linked again here, including items that were already linked.
                    addUsageEntry(user, contentType, contentId, ep.getType(), ep.getName());
                    break;
                default:
                    throw new IllegalArgumentException(ep.getType().toString());
            }
        }

        // If there is no folder in the locator, the content's existing folder entries are dropped
        // and added to the old set.
        if (!seenExtractFolder) {
            // remove all extract folder entries
            List<String> oldExtractFolders = m_extractService.dissociateExtractEntryForContent(contentType, contentId);
            oldExtracts.addAll(oldExtractFolders.stream().map(ExtractPointer::extractsDescriptor).collect(Collectors.toList()));
        }

        // The differences are used only for logging. Example: old {Hyper A, TDE B} and new {Hyper
        // A, folder C} give newly associated {folder C} and dissociated {TDE B}. Hyper A was
        // deleted and re-linked, so it appears in neither list.
        final Set<ExtractPointer> newlyAssociatedExtracts = Sets.difference(newExtracts, oldExtracts);
        final Set<ExtractPointer> dissociatedExtracts = Sets.difference(oldExtracts, newExtracts);
        StructuredLogger.addData("dissociatedExtracts", dissociatedExtracts);
        StructuredLogger.addData("newExtracts", newlyAssociatedExtracts);
    }

    /**
     * Removes both the content's extract folder entries and its Hyper and TDE links. It returns
     * what was removed as a locator, or empty if nothing was linked. Because propagation is
     * REQUIRED, it joins the transaction of associateExtractsWithContent when called from there.
     */
    @StructuredLogging("ExtractStorageService.dissociateExtracts")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Optional<ExtractLocator> dissociateExtracts(ContentType contentType, int contentId) {
        StructuredLogger.addData("contentType", contentType, "contentId", contentId);

        final List<String> extractFolders = m_extractService.dissociateExtractEntryForContent(contentType, contentId);

        final List<IResourceUsageService.ResourceInfo> resources = m_resourceUsageService.deleteEntries(getResourceHolderType(contentType), contentId, m_hyperAndTdeResourceTypes);

        // The expected size is the folder count plus the resource count. Folder pointers are added
        // before the Hyper and TDE pointers.
        final Optional<ExtractLocator> extractLocator = ExtractLocator.builderWithExpectedSize(extractFolders.size() + resources.size())
                .addAll(extractFolders.stream().map((d) -> new ExtractPointer(ExtractStorageItemType.EXTRACT_FOLDER, d)))
                .addAll(resources.stream().map((r) -> new ExtractPointer(
                        (r.resourceType == ResourceType.Hyper
                                ? ExtractStorageItemType.HYPER_DATABASE
                                : ExtractStorageItemType.TDE_FILE),
                        r.resourceName)))
                .buildIfNotEmpty();

        StructuredLogger.addData("extractLocator", extractLocator.orElse(null));
        return extractLocator;
    }

    /**
     * The extract row is checked first. The usage table is queried only when the content has no
     * extract row.
     */
    public boolean hasAssociatedExtracts(ContentType contentType, int contentId) {
        return m_extractService.getExtractForContent(contentType, contentId) != null
                || m_resourceUsageService.hasEntries(getResourceHolderType(contentType), contentId, m_hyperAndTdeResourceTypes);
    }

    /**
     * Measures the folder's directory size through the registry's "extract" access. A MutableLong
     * is used because the callback cannot assign a local variable. The result stays 0 if the
     * callback never sets it.
     */
    @StructuredLogging("ExtractStorageService.getExtractSizeFromSos")
    private long getExtractSizeFromSos(String extractsDescriptor) {
        final IAccess extractAccess = m_registry.getAccess("extract");

        final MutableLong size = new MutableLong();
        extractAccess.operateOnFile(extractsDescriptor, (file) ->
                size.setValue(FileUtils.sizeOfDirectory(file)));
        return size.longValue();
    }

    /**
     * For a folder, returns the first non-null size among the rows that share the descriptor. If
     * every size is null, it measures the folder on disk, which is the slow path. It throws
     * IllegalStateException when no row matches the descriptor. Hyper and TDE items return their
     * stored size.
     */
    public long slowlyGetExtractSize(ExtractPointer ep) {
        switch (ep.getType()) {
            case EXTRACT_FOLDER:
                List<? extends IExtract> extracts = m_extractService.getExtractsByDescriptor(ep.getName());
                Preconditions.checkState(extracts != null && !extracts.isEmpty());
                for (IExtract extract : extracts) {
                    if (extract.getSize() != null) {
                        return extract.getSize();
                    }
                }

                // If no size was available in DB, measure the extract folder.
                return getExtractSizeFromSos(ep.getName());
            case HYPER_DATABASE:
                IHyperExtractDatabase he = m_hyperExtractDatabaseService.getByName(ep.getName());
                return he.getSize();
            case TDE_FILE:
                ITdeFile te = m_tdeFileService.getByName(ep.getName());
                return te.getSize();
            default:
                throw new IllegalArgumentException(ep.getType().toString());
        }
    }

    @Override
    public IExtractDatabase publishFile(int siteId, ExtractStorageItemType type, Path filePath, Path backupExtractDirectory) {
        // Fails with IllegalStateException before any upload when the local file is missing.
        Preconditions.checkState(Files.exists(filePath), String.format("file %s does not exist", filePath));

        switch (type) {
            case HYPER_DATABASE:
                // A Hyper file is published through the Hyper database service as an EXTRACT-kind
                // database, then wrapped as an extract database.
                IHyperDatabase db = m_hyperDatabaseService.publishDatabase(siteId, filePath, HyperDatabaseKind.EXTRACT, backupExtractDirectory);
                return new HyperExtractDatabase(db);
            case TDE_FILE:
                // The size is taken from the local file before upload, and that size is the one
                // stored in the TDE row.
                final long size = filePath.toFile().length();
                final String uploadedId = m_hyperFileStoreUtil.uploadFile("tde", filePath, backupExtractDirectory);

                return m_tdeFileService.createEntry(siteId, uploadedId, size);
            default:
                throw new IllegalArgumentException(type.toString());
        }
    }

    /**
     * A Hyper item must be an IHyperExtractDatabase and a TDE item an ITdeFile, or the cast throws
     * ClassCastException. Extract folders are rejected with IllegalArgumentException.
     */
    public void deleteItemIfUnused(IExtractStorageItem item) {
        switch (item.getType()) {
            case HYPER_DATABASE:
                m_hyperDatabaseService.deleteDatabaseIfUnused(((IHyperExtractDatabase)item).getHyperDatabase());
                break;
            case TDE_FILE:
                m_tdeFileService.deleteIfUnused((ITdeFile)item);
                break;
            default:
                throw new IllegalArgumentException(item.getType().toString());
        }
    }

    /**
     * Resolves the item by name to get its id, because the usage entry stores both the id and the
     * name.
     */
    private void addUsageEntry(IAuthenticatedUser user, ContentType contentType, int contentId, ExtractStorageItemType itemType, String itemName) {
        IExtractDatabase extractDatabase;
        ResourceType resourceType;
        switch (itemType) {
            case HYPER_DATABASE:
                extractDatabase = m_hyperExtractDatabaseService.getByName(itemName);
                resourceType = ResourceType.Hyper;
                break;
            case TDE_FILE:
                extractDatabase = m_tdeFileService.getByName(itemName);
                resourceType = ResourceType.TDE;
                break;
            default:
                throw new IllegalArgumentException(itemType.toString());
        }
        m_resourceUsageService.createEntry(user, getResourceHolderType(contentType), contentId, resourceType, extractDatabase.getId(), extractDatabase.getName());
    }

    /**
     * Creates extract rows for any folders and binds all items to the session in one transaction.
     * A null locator instead deletes the session's extracts and clears its native mapping with an
     * empty map.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateExtractAndSession(IAuthenticatedUser user, ExtractLocator extractLocator, String encryptionKeyId,
                                        long size, String sessionGuid, IExtractSession.SessionType sessionType) {
        if (extractLocator == null) {
            m_extractSessionService.deleteExtractSession(sessionGuid, sessionType);
            m_extractSessionService.setNativeSessionExtracts(user.getSiteId(), new HashMap<>(), sessionGuid);
            return;
        }

        // Maps each item's id back to the pointer it came from. This map is passed to the session
        // service as the native session extracts.
        final Map<Integer, ExtractPointer> idMap = new HashMap<>();
        ExtractStorageItemSet.Builder builder = ExtractStorageItemSet.builderWithExpectedSize(extractLocator.size());
        for (ExtractPointer ep : extractLocator.getItems()) {
            final int id;
            switch (ep.getType()) {
                case EXTRACT_FOLDER:
                    // Every folder pointer gets a new extract row that is not linked to any
                    // content. Each row takes the same encryption key id and the same size
                    // argument.
                    IExtract extract = m_extractService.createExtractEntry(user, ep.getName(), encryptionKeyId, size);
                    builder.add(extract);
                    id = extract.getId();
                    break;
                case HYPER_DATABASE:
                    HyperExtractDatabase hyperDatabase = m_hyperExtractDatabaseService.getByName(ep.getName());
                    builder.add(hyperDatabase);
                    id = hyperDatabase.getId();
                    break;
                case TDE_FILE:
                    TdeFile tdeFile = m_tdeFileService.getByName(ep.getName());
                    builder.add(tdeFile);
                    id = tdeFile.getId();
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            idMap.put(id, ep);
        }

        m_extractSessionService.associateExtractsWithSession(user, builder.build(), sessionGuid, sessionType, false);
        m_extractSessionService.setNativeSessionExtracts(user.getSiteId(), idMap, sessionGuid);
    }

    @CheckForNull
    public String getFileLocation(ExtractPointer extractPointer) {
        final ExtractDatabaseType type;
        switch (extractPointer.getType()) {
            case HYPER_DATABASE:
                type = ExtractDatabaseType.DATABASE;
                break;
            case TDE_FILE:
                type = ExtractDatabaseType.TDE_FILE;
                break;
            default:
                throw new IllegalArgumentException(extractPointer.getType().toString());
        }

        final String location = m_extractPathMapper.resolveFileLocation(type, extractPointer.getName());
        return location;
    }

    public IExtractDatabase getExtractDatabase(ExtractPointer pointer) {
        switch (pointer.getType()) {
            case HYPER_DATABASE:
                return m_hyperExtractDatabaseService.getByName(pointer.getName());
            case TDE_FILE:
                return m_tdeFileService.getByName(pointer.getName());
            default:
                throw new IllegalArgumentException(pointer.getType().toString());
        }
    }

    /**
     * Returns null when the mapper gives no mapping. Otherwise it returns the mapping as a JSON
     * object of strings. A serialization failure is rethrown unchecked.
     */
    public String getSerializedExtractPathMapping(int siteId, ExtractStorageItemSet extracts) {
        Map<String, String> mapping = m_extractPathMapper.getMappingForExtracts(siteId, extracts);
        if (mapping == null) {
            return null;
        }

        try {
            String serialized = OBJECT_MAPPER.writeValueAsString(mapping);
            return serialized;
        } catch (JsonProcessingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Only workbooks are looked up, so a datasource always yields an empty locator. Of the
     * workbook's GeocodingHyper entries, only the first is used.
     */
    private Optional<ExternalFilesLocator> getGeocodingForContent(ContentType contentType, int contentId) {
        final ExternalFilesLocator.Builder builder = ExternalFilesLocator.builder();
        if (contentType == ContentType.WORKBOOK) {
            m_resourceUsageService.getEntriesByResourceType(ResourceHolderType.Workbook, contentId, ResourceType.GeocodingHyper).stream().findFirst().ifPresent((IResourceUsageEntry g) -> {
                builder.add(ExternalFileType.GEOCODING_HYPER, g.getResourceName());
            });
        }
        return builder.buildIfNotEmpty();
    }

    /**
     * Registers the geocoding paths only when the content has a geocoding file.
     */
    private void mapGeocodingPathsForContent(String sessionId, ContentType contentType, int contentId) {
        final Optional<ExternalFilesLocator> geocodingLocator = getGeocodingForContent(contentType, contentId);
        geocodingLocator.ifPresent((l) -> {
            m_extractPathMapper.mapGeocodingPathsInSession(sessionId, l);
        });
    }

    /**
     * Registers the extract paths only when the content has at least one extract item.
     */
    private void mapExtractPathsForContent(String sessionId, ContentType contentType, int contentId) {
        final Optional<ExtractStorageItemSet> extracts = getExtractsForContent(contentType, contentId);
        extracts.ifPresent((e) -> {
            m_extractPathMapper.mapExtractPathsInSession(sessionId, e);
        });
    }

    @Override
    public void mapExtractPathsForWorkbook(String sessionId, int workbookId) {
        // Extract paths are registered first, then geocoding paths, each only when present.
        mapExtractPathsForContent(sessionId, ContentType.WORKBOOK, workbookId);
        mapGeocodingPathsForContent(sessionId, ContentType.WORKBOOK, workbookId);
    }

    @Override
    public void mapExtractPathsForDatasource(String sessionId, int datasourceId) {
        mapExtractPathsForContent(sessionId, ContentType.DATASOURCE, datasourceId);
        mapGeocodingPathsForContent(sessionId, ContentType.DATASOURCE, datasourceId);
    }

    public void mapExtractPaths(String sessionId, ExtractStorageItemSet extracts) {
        m_extractPathMapper.mapExtractPathsInSession(sessionId, extracts);
    }

    @Override
    public void mapExtractPaths(String sessionId, ExtractLocator extractLocator) {
        // Resolves the locator's pointers to stored items before mapping. A folder pointer with no
        // rows makes this throw.
        m_extractPathMapper.mapExtractPathsInSession(sessionId, getExtractsByLocator(extractLocator));
    }

    /**
     * Resolves each pointer to a stored item in locator order. For a folder pointer, the call
     * throws IndexOutOfBoundsException when no row has that descriptor.
     */
    public ExtractStorageItemSet getExtractsByLocator(ExtractLocator extractLocator) {
        ExtractStorageItemSet.Builder builder = ExtractStorageItemSet.builderWithExpectedSize(extractLocator.size());
        extractLocator.forEach(ep -> {
            switch (ep.getType()) {
                case EXTRACT_FOLDER:
                    // Look up by descriptor and take the first matching extract.
                    builder.add(m_extractService.getExtractsByDescriptor(ep.getName()).get(0));
                    break;
                case HYPER_DATABASE:
                case TDE_FILE:
                    builder.add(getExtractDatabase(ep));
                    break;
                default:
                    throw new IllegalArgumentException(ep.getType().toString());
            }
        });
        return builder.build();
    }

    /**
     * Groups entries by resource type into id-to-name maps. Entries with the same type and id keep
     * the last name seen. Example: Hyper entries (5, "a") and (5, "b") give {Hyper: {5: "b"}}.
     */
    private Map<ResourceType, Map<Integer, String>> groupByResourceType(Collection<IResourceUsageEntry> usageEntries) {
        Map<ResourceType, Map<Integer, String>> map = new HashMap<>();

        usageEntries.forEach(e -> {
            Map<Integer, String> subMap = map.computeIfAbsent(e.getResourceType(), k -> new HashMap<>());
            subMap.put(e.getResourceId(), e.getResourceName());
        });

        return map;
    }

    /**
     * Removes all three link types for the holder, but not the items themselves.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void dissociateExtractsWithResource(ResourceHolderType resourceHolderType, int resourceHolderId) {
        m_resourceUsageService.deleteEntries(resourceHolderType, resourceHolderId, m_allExtractResourceTypes);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void associateExtractsWithResource(IAuthenticatedUser user, ResourceHolderType resourceHolderType, int resourceHolderId,
                                              ExtractStorageItemSet extracts, boolean breakOldLinks) {
        // Without breakOldLinks, the new entries are added next to any existing links for the
        // holder.
        if (breakOldLinks) {
            // This deletes only the holder's extract usage rows (Extract, Hyper and TDE).
            m_resourceUsageService.deleteEntries(resourceHolderType, resourceHolderId, m_allExtractResourceTypes);
        }
        // Each item is linked by its stored id and name. The type decides the resource type
        // recorded in the usage row.
        extracts.forEach(item -> {
            final ResourceType resourceType;
            switch (item.getType()) {
                case EXTRACT_FOLDER:
                    resourceType = ResourceType.Extract;
                    break;
                case HYPER_DATABASE:
                    resourceType = ResourceType.Hyper;
                    break;
                case TDE_FILE:
                    resourceType = ResourceType.TDE;
                    break;
                default:
                    throw new IllegalArgumentException(item.getType().toString());
            }

            m_resourceUsageService.createEntry(user, resourceHolderType, resourceHolderId, resourceType, item.getId(), item.getName());
        });
    }

    /**
     * Returns empty when the holder has no links. Otherwise it fetches the items in one batch per
     * type: extracts by id alone, and Hyper and TDE items by their id-to-name maps. Items are
     * added in HashMap order of the types, not in entry order.
     */
    public Optional<ExtractStorageItemSet> getExtractsUsedByResource(ResourceHolderType resourceHolderType, int resourceHolderId) {
        final List<IResourceUsageEntry> usageEntries = m_resourceUsageService.getEntriesByResourceTypes(resourceHolderType, resourceHolderId, m_allExtractResourceTypes);
        if (usageEntries.isEmpty()) {
            return Optional.empty();
        }

        final Map<ResourceType, Map<Integer, String>> groupedIds = groupByResourceType(usageEntries);
        final ExtractStorageItemSet.Builder builder = ExtractStorageItemSet.builderWithExpectedSize(usageEntries.size());
        groupedIds.forEach((resourceType, ids) -> {
            switch (resourceType) {
                case Extract:
                    builder.addAll(m_extractService.getExtractsByIds(ids.keySet()).stream().map(Function.identity()));
                    break;
                case Hyper:
                    builder.addAll(m_hyperExtractDatabaseService.getByIds(ids).stream().map(Function.identity()));
                    break;
                case TDE:
                    builder.addAll(m_tdeFileService.getByIds(ids).stream().map(Function.identity()));
                    break;
                default:
                    throw new IllegalStateException(resourceType.toString());
            }
        });
        return Optional.of(builder.build());
    }
}
