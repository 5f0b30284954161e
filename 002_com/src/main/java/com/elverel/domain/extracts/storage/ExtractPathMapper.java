/*
 * Builds maps from extract, materialized view and geocoding ids to file paths, and pushes them
 * into a native session through the extracts commands. The constructor picks one resolver each for
 * hyper and tde from configuration: a tdfs-relative path builder, a registry access lookup, or a
 * resolver that throws when no provider is configured. For extracts, the site's storage setting
 * chooses between backup mapping, which places each non-folder item under the extract folder's
 * path, and real mapping through the resolvers. Mapping methods return null instead of an empty
 * map, and the public InSession methods skip the command call on null.
 */
package com.elverel.domain.extracts.storage;

import static com.elverel.domain.extracts.storage.ExtractStorageItemType.EXTRACT_FOLDER;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.reducedresource.ExternalFilePointer;
import com.elverel.domain.content.reducedresource.ExternalFileType;
import com.elverel.domain.content.reducedresource.ExternalFilesLocator;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.nativeapi.commands.IExtractsCommands;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.sos.DefaultIdToPathTransformer;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.utils.logging.StructuredLogMessage;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.CheckForNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@VisibleForTesting
public class ExtractPathMapper {

    private final Logger m_logger = LoggerFactory.getLogger(ExtractPathMapper.class);

    /**
     * Provider value that selects the tdfs relative path builder. Any other non-empty provider
     * uses registry access.
     */
    private static final String SOS_PROVIDER_TDFS = "tdfs";
    /**
     * Config keys holding the primary SOS provider for hyper and tde files.
     */
    private static final String SOS_PRIMARY_HYPER = "sos.type.hyper.primary";
    private static final String SOS_PRIMARY_TDE   = "sos.type.tde.primary";

    private final IExtractsCommands m_extractsCommands;
    private final IRegistry m_registry;
    private final IExtractStorageConfigurationService m_extractStorageConfigurationService;
    private final IExtractService m_extractService;

    /**
     * Chosen once in the constructor. If no provider was configured, invoking one throws
     * IllegalStateException.
     */
    private final Function<String, String> m_resolveHyperFileLocation;
    private final Function<String, String> m_resolveTdeFileLocation;

    @Autowired
    ExtractPathMapper(IAppConfig appConfig,
                      IExtractsCommands extractsCommands,
                      IRegistry registry,
                      IExtractStorageConfigurationService extractStorageConfigurationService,
                      IExtractService extractService) {
        m_extractsCommands = extractsCommands;
        m_registry = registry;
        m_extractStorageConfigurationService = extractStorageConfigurationService;
        m_extractService = extractService;

        Optional<String> hyperSosType = appConfig.getProperty(SOS_PRIMARY_HYPER, String.class);
        Optional<String> tdeSosType   = appConfig.getProperty(SOS_PRIMARY_TDE,   String.class);

        // Both keys must be present or both absent. A half-configured pair fails at construction
        // with IllegalStateException.
        Preconditions.checkState(hyperSosType.isPresent() == tdeSosType.isPresent(),
                "only one of the hyper and tde SOS types are enabled, this is not a valid configuration");

        m_resolveHyperFileLocation = getResolver(hyperSosType.orElse(null), "hyper");
        m_resolveTdeFileLocation   = getResolver(tdeSosType.orElse(null),   "tde");
    }

    /**
     * The provider is the configured value, while sosType is the literal "hyper" or "tde". That
     * literal becomes the registry key or the tdfs path prefix.
     */
    private Function<String, String> getResolver(String provider, String sosType) {
        if (Strings.isNullOrEmpty(provider)) {
            // No provider configured: the resolver must never be used
            return (String id) -> {
                throw new IllegalStateException("this method must not be called");
            };
        }

        return provider.equals(SOS_PROVIDER_TDFS)
                ? (id -> resolveFileLocationRelativeTdfs(sosType, id))
                : (id -> resolveFileLocationUsingAccess(sosType, id));
    }

    /**
     * Backup entries are used as long as new storage is not enabled for the site.
     */
    private boolean shouldUseBackupEntries(int siteId) {
        return !m_extractStorageConfigurationService.isNewStorageEnabled(siteId);
    }

    @StructuredLogging("ExtractPathMapper.getBackupMappingForExtracts")
    private HashMap<String, String> getBackupMappingForExtracts(final Collection<ExtractPointer> extracts) {
        // Ids of every item that is not a folder. These are the only ones that receive a path.
        final List<String> sosIds = extracts.stream()
            .filter(esi -> esi.getType() != EXTRACT_FOLDER)
            .map(ExtractPointer::getName)
            .collect(Collectors.toList());
        if (sosIds.isEmpty()) {
            return null;
        }

        // Only the first folder in the collection is used as the base path for every id.
        final ExtractPointer extract = extracts.stream()
            .filter(esi -> esi.getType() == EXTRACT_FOLDER)
            .findFirst()
            .orElse(null);
        // Without a folder no path can be formed, so a warning event is logged and no mapping is
        // returned.
        if (extract == null) {
            m_logger.warn(StructuredLogMessage.event("extract-bug-no-backup-extract-folder", "extracts", extracts));
            return null;
        }
        final String folderPath = m_extractService.extractDescriptorToPath(extract.getName());

        final HashMap<String, String> map = Maps.newHashMapWithExpectedSize(sosIds.size());

        IntStream.range(0, sosIds.size()).forEach(i -> {
            final String id = sosIds.get(i);
            // Example: folder path x\y and id abc give x/y/abc. Backslashes anywhere in the joined
            // string become forward slashes.
            final String path = (folderPath + "/" + id).replace('\\', '/');
            map.put(id, path);
        });

        StructuredLogger.addData("extractsDescriptor", extract.getName(), "map", map);
        return map;
    }

    @StructuredLogging("ExtractPathMapper.getRealMappingForExtracts")
    private HashMap<String, String> getRealMappingForExtracts(final Collection<ExtractPointer> extracts) {
        StructuredLogger.addData("extracts", extracts);

        HashMap<String, String> map = Maps.newHashMapWithExpectedSize(extracts.size());
        // Each pointer is resolved by type. Folders are skipped, and an unknown type throws,
        // aborting the whole mapping.
        extracts.forEach((ExtractPointer extract) -> {
            final String path;
            switch (extract.getType()) {
                case HYPER_DATABASE: path = m_resolveHyperFileLocation.apply(extract.getName()); break;
                case TDE_FILE:       path = m_resolveTdeFileLocation.apply(extract.getName());   break;
                case EXTRACT_FOLDER:                         return; // extract folders are not mapped
                default:             throw new IllegalArgumentException(extract.getType().toString());
            }

            // The tdfs builder always yields a path, while the access resolver returns null on an
            // empty result. Either way a blank path is logged and left out, so the map can be
            // smaller than the input.
            if (!Strings.isNullOrEmpty(path)) {
                map.put(extract.getName(), path);
            } else {
                m_logger.warn(StructuredLogMessage.event("extract-bug-missing-extract-file", "extract", extract));
            }
        });

        StructuredLogger.addData("map", map);
        return map.isEmpty() ? null : map;
    }

    /**
     * Overload that unwraps each storage item to its pointer before mapping.
     */
    public Map<String, String> getMappingForExtracts(final int siteId, final ExtractStorageItemSet extracts) {
        return getMappingForExtracts(siteId,
                                     extracts.stream().map(IExtractStorageItem::getPointer).collect(Collectors.toList()));
    }

    /**
     * An empty collection or one holding only folders returns null before the site's storage
     * setting is consulted.
     */
    public HashMap<String, String> getMappingForExtracts(final int siteId, Collection<ExtractPointer> extracts) {
        // Short circuit if the extracts contain no db extracts
        if (extracts.stream().noneMatch(esi -> esi.getType() != EXTRACT_FOLDER)) {
            return null;
        }

        if (shouldUseBackupEntries(siteId)) {
            return getBackupMappingForExtracts(extracts);
        } else {
            return getRealMappingForExtracts(extracts);
        }
    }

    @StructuredLogging("ExtractPathMapper.callMapExtractPathsCommand")
    private void callMapExtractPathsCommand(final String sessionId, final Map<String, String> map) {
        StructuredLogger.addData("sessionId", sessionId, "extractPathMap", map);
        // The raw session string is wrapped with VqlSessionId.build for the native command.
        m_extractsCommands.mapExtractPaths(VqlSessionId.build(sessionId), map);
    }

    public void mapMaterializedViewsPathsInSession(final String session, final ExtractLocator materializedViews) {
        final Map<String, String> extractPathMap = getMappingForMaterializedViews(materializedViews);
        if (extractPathMap != null) {
            callMapExtractPathsCommand(session, extractPathMap);
        }
    }

    private Map<String, String> getMappingForMaterializedViews(final ExtractLocator materializedViews) {

        final Map<String, String> map = Maps.newHashMapWithExpectedSize(materializedViews.size());
        // Materialized views always use the hyper resolver, whatever the site's storage setting.
        // Only HYPER_DATABASE pointers are mapped.
        materializedViews.stream()
            .filter(materializedView -> materializedView.hasType(ExtractStorageItemType.HYPER_DATABASE))
            .forEach((ExtractPointer materializedView) -> {
                 final String id = materializedView.getName();
                 final String path = m_resolveHyperFileLocation.apply(materializedView.getName());
                 // A null path, which only the access resolver can return, drops that view from
                 // the map.
                 if (path != null) {
                     map.put(id, path);
                 }
            });
        return map.isEmpty() ? null : map;
    }

    public void mapGeocodingPathsInSession(final String session, final ExternalFilesLocator geocodings) {
        final Map<String, String> extractPathMap = getMappingForGeocoding(geocodings);
        if (extractPathMap != null) {
            callMapExtractPathsCommand(session, extractPathMap);
        }
    }

    private Map<String, String> getMappingForGeocoding(final ExternalFilesLocator geocodings) {

        final Map<String, String> map = Maps.newHashMapWithExpectedSize(geocodings.size());
        // Only GEOCODING_HYPER files are mapped, always through the hyper resolver, regardless of
        // storage setting.
        geocodings.stream()
            .filter(geocoding -> geocoding.hasType(ExternalFileType.GEOCODING_HYPER))
            .forEach((ExternalFilePointer geocoding) -> {
                // Only the registry resolver can yield null, and unresolved geocodings are skipped.
                final String path = m_resolveHyperFileLocation.apply(geocoding.getName());
                if (path != null) {
                    map.put(geocoding.getName(), path);
                }
            });
        return map.isEmpty() ? null : map;
    }

    public void mapExtractPathsInSession(final String session, final ExtractStorageItemSet extracts) {
        // The site id is read from the first item alone, so the set must be non-empty, and every
        // item is treated as belonging to that site.
        final int siteId = extracts.iterator().next().getSiteId();
        final Map<String, String> extractPathMap = getMappingForExtracts(siteId, extracts);
        if (extractPathMap != null) {
            callMapExtractPathsCommand(session, extractPathMap);
        }
    }

    @CheckForNull
    private String resolveFileLocationUsingAccess(String sosType, String sosId) {
        IAccess access = m_registry.getAccess(sosType);
        String path = access.resolveFileLocation(sosId);
        if (Strings.isNullOrEmpty(path)) {
            m_logger.warn(StructuredLogMessage.event("extract-bug-failed-to-resolve-file-location", "type", sosType, "id", sosId));
            return null;
        }

        return path;
    }

    /**
     * Builds a path relative to the tdfs root: the type string, a slash, then the id transformed
     * by DefaultIdToPathTransformer with backslashes made forward slashes. For the hyper type the
     * result begins with hyper/.
     */
    private String resolveFileLocationRelativeTdfs(String sosType, String sosId) {
        final String pathSuffix = DefaultIdToPathTransformer.fileIdToPath(sosId);
        final String path = sosType + '/' + pathSuffix.replace('\\', '/');
        return path;
    }

    @CheckForNull
    public String resolveFileLocation(ExtractDatabaseType type, String sosId) {
        switch(type) {
            case DATABASE: return m_resolveHyperFileLocation.apply(sosId);
            case TDE_FILE: return m_resolveTdeFileLocation.apply(sosId);
            default:       throw new IllegalArgumentException(type.toString());
        }
    }
}
