/*
 * Finds where shared storage holds the global geocoding database that matches the local
 * GeocodingHierarchy.json version, and publishes that location to the native layer. Before init it
 * only looks up an existing entry and, if one is found, writes its path into the startup
 * properties. After start, when no path was set, a daemon thread uploads the local
 * GeocodingData.hyper under a named lock and with retries. It then drops older versions beyond the
 * two newest. Only background, portal and VizQL server processes take part.
 */
package com.elverel.resource.maps;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.admin.IWorkerProcessInfo;
import com.elverel.domain.nativeapi.INativeApiStartupHook;
import com.elverel.nativeapi.dll.VQLServerHelpers;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.DefaultIdToPathTransformer;
import com.elverel.utils.FileUtils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Startup hook that resolves the location of the versioned global geocoding database and, once the process has
 * started, uploads the local geocoding database when no entry for its version exists yet.
 */
@Component
public final class GlobalGeocodingInfoProvider implements INativeApiStartupHook {
    private static final String S3_URI_PREFIX = "s3:";

    private static final String GEOCODING_DATABASE = "GeocodingData.hyper";

    private static final String GEOCODING_CONFIG = "GeocodingHierarchy.json";

    private static final String GEOCODING_LOCK_NAME = "GeocodingDataLock";

    /**
     * Number of active entries older than the current version that cleanupOldDatabases keeps; any
     * older ones are released.
     */
    private static final Integer VERSION_DELTA = 2;

    /**
     * Allows up to five retries after the first attempt, with backoff growing from 30 to 300
     * seconds and half-interval jitter, so contending processes spread their upload attempts
     * apart.
     */
    private static final RetryPolicy RETRY_POLICY = new RetryPolicy().withMaxRetries(5)
        .withBackoff(30, 300, TimeUnit.SECONDS)
        .withJitter(.5);

    private final IAppConfig m_app;

    private final GeocodingInfoService m_geocodingService;

    private final GeocodingStorageUtil m_storageUtil;

    private final ILockService m_lockService;

    private final Logger m_logger = LoggerFactory.getLogger(GlobalGeocodingInfoProvider.class);

    @Autowired
    public GlobalGeocodingInfoProvider(IAppConfig app, GeocodingInfoService geocodingService,
        GeocodingStorageUtil storageUtil, ILockService lockService) {
        this.m_app = app;
        this.m_geocodingService = geocodingService;
        this.m_storageUtil = storageUtil;
        this.m_lockService = lockService;
    }

    /**
     * A missing process_type reads as the empty string and is passed to fromString unchanged; any
     * type other than the three listed makes both hooks do nothing.
     */
    private boolean checkPrerequisites(Properties props) {
        IWorkerProcessInfo.Type processType = IWorkerProcessInfo.Type.fromString(props.getProperty("process_type", ""));
        if (!Arrays.asList(IWorkerProcessInfo.Type.BACKGROUNDER, IWorkerProcessInfo.Type.VIZPORTAL,
            IWorkerProcessInfo.Type.VIZQLSERVER).contains(processType)) {
            m_logger.info("process type is {}, not uploading geocoding database", processType);
            return false;
        }
        return true;
    }

    @Override
    public void runPreInitHook(Properties props) {
        if (!checkPrerequisites(props)) {
            return;
        }

        // Passing false means this call never uploads: it returns a path only when an active entry
        // with the local version already exists. It returns null otherwise, and it still throws if
        // the local files are absent.
        String geodatabasePath = ensureCurrent(false);
        if (geodatabasePath != null) {
            // Setting this key is what the post-start hook checks, so a path found here skips the
            // background upload later.
            props.setProperty("vizqlserver.local.data.storage.dir", geodatabasePath);
        }
    }

    @Override
    public void runPostStartHook(Properties props) {
        if (!checkPrerequisites(props)) {
            return;
        }

        // check if vizqlserver.local.data.storage.dir is already set correctly in props to check if a geocoding db is found
        String geodatabasePath = props.getProperty("vizqlserver.local.data.storage.dir", null);
        if (geodatabasePath != null) {
            m_logger.info("Geocoding db path is already set in props to '{}'", geodatabasePath);
            return;
        }
        m_logger.info("No geocoding db path is found in props");

        // Upload the geocoding database in a background daemon thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    m_logger.info("Started daemon thread to upload geocoding db");
                    String geodatabasePath = ensureCurrent(true);
                    // Runs only when ensureCurrent returns; every failure in ensureCurrent throws,
                    // so a null path never reaches this call.
                    VQLServerHelpers.SetExternalStandardGeocodingStorageDir(geodatabasePath);
                } catch (Exception e) {
                    // Errors are only logged here and do not stop the process; the native storage
                    // dir then stays unset.
                    m_logger.error("Exception in upload geocoding db daemon thread", e);
                }
                m_logger.info("Daemon thread to upload geocoding db is about to exit");
            }
        };
        // As a daemon, this thread does not keep the JVM alive if the process shuts down
        // mid-upload.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Result comes from one of three exits: an existing entry's path, null when uploadDatabase is
     * false and no entry exists, or the freshly uploaded path. Missing local files, a parse or
     * upload failure and a null upload result all end in a TableauRuntimeException.
     */
    private String ensureCurrent(boolean uploadDatabase) {
        Path geocodingDir = Paths.get(m_app.getString("vizqlserver.local.dir"), "data");
        Path geocodingJsonPath = geocodingDir.resolve(GEOCODING_CONFIG);
        Path geocodingDataPath = geocodingDir.resolve(GEOCODING_DATABASE);

        // Make sure both the geocoding json and the geocoding database exist on the local file system
        if (!geocodingJsonPath.toFile().exists() || !geocodingDataPath.toFile().exists()) {
            m_logger.error("Geocoding folder {} missing required files", geocodingDir);
            throw new TableauRuntimeException("Geocoding folder missing required files", new ServerStatusInfo(
                new TableauErrorCode(-1449414560), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        // Load json and retrieve the database version string.
        try {
            // Update the version path if needed and return the path of the entry.
            GeocodingInfoVersion geocodingInfo = loadGeocodingVersion(geocodingJsonPath.toFile());
            String targetGeocodingPath = getVersionedGeocodingPath(geocodingInfo);
            if (targetGeocodingPath != null) {
                m_logger.info("Found geocoding db for version {} as {}", geocodingInfo.version, targetGeocodingPath);
                return targetGeocodingPath;
            }
            if (!uploadDatabase) {
                m_logger.info("Geocoding db not found for version {}, will retry after start", geocodingInfo.version);
                return null;
            }

            m_logger.info("Uploading geocoding database from {}", geocodingDataPath);
            // Each attempt runs the locked re-check and upload; once retries are exhausted the
            // failure propagates to the catch below and is rethrown as a runtime error.
            targetGeocodingPath = Failsafe.with(RETRY_POLICY)
                .get(() -> this.updateVersionedGeocodingPath(geocodingInfo, geocodingDataPath));
            if (targetGeocodingPath == null) {
                m_logger.error("Failed to resolve versioned geocoding path for {}", geocodingInfo.version);
            } else {
                m_logger.info("Resolved geocoding database for version {} to {}", geocodingInfo.version, targetGeocodingPath);
                // Cleanup runs only after a successful resolve, so the current version's entry is
                // in place before older ones are released.
                cleanupOldDatabases(geocodingInfo.version);
                return targetGeocodingPath;
            }
        } catch (Exception e) {
            m_logger.error("Exception while reading geocoding paths", e);
            throw new TableauRuntimeException("Failed to read geocoding paths", new ServerStatusInfo(
                new TableauErrorCode(1614429225), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
        // Reached only when the retried upload returned null, since every other path inside the
        // try returns or throws.
        throw new TableauRuntimeException("Failed to read geocoding paths", new ServerStatusInfo(
            new TableauErrorCode(1138032458), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    private static GeocodingInfoVersion loadGeocodingVersion(File geocodingJsonFile) {
        try {
            return FileUtils.readJsonFile(geocodingJsonFile, GeocodingInfoVersion.class);
        } catch (Exception e) {
            throw new TableauRuntimeException(String.format("Failed to parse %s", geocodingJsonFile),
                new ServerStatusInfo(new TableauErrorCode(-1799860678), TableauErrorSource.NeedsClassification,
                                     TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Takes the first active entry whose version string equals the local one exactly, for example
     * "1.4" matches "1.4" but not "1.04"; null means no entry yet.
     */
    private String getVersionedGeocodingPath(GeocodingInfoVersion geocodingInfo) {
        Optional<String> geocodingPath = m_geocodingService.getActiveGlobalEntries()
            .stream()
            .filter(geoDb -> geocodingInfo.version.equals(geoDb.getVersion()))
            .map(geoDb -> geocodingDescriptorToPath(geoDb))
            .findFirst();
        return geocodingPath.orElse(null);
    }

    /**
     * Example with current "1.5" and active entries 1.1 to 1.4: all four are older, sorted newest
     * first they are 1.4, 1.3, 1.2, 1.1, the first two are skipped and 1.2 and 1.1 are released.
     * Entries newer than the current version are never touched.
     */
    private void cleanupOldDatabases(String currentVersion) {
        m_geocodingService.getActiveGlobalEntries().stream()
            .filter(geoDb -> compareVersionsDesc(currentVersion, geoDb.getVersion()) < 0)
            .sorted((geoDb1, geoDb2) -> compareVersionsDesc(geoDb1.getVersion(), geoDb2.getVersion()))
            .skip(VERSION_DELTA)
            .forEach(geoDb -> m_geocodingService.releaseGlobalEntry(geoDb.getId()));
    }

    /**
     * Negative when version1 has the higher trailing number, so sorting with it puts newer
     * versions first; compareVersionsDesc("1.5", "1.3") is 3 - 5 = -2.
     */
    private static int compareVersionsDesc(String version1, String version2) {
        return parseVersionNumber(version2) - parseVersionNumber(version1);
    }

    /**
     * Reads only the part after the last dot, so "2.0.7" gives 7 and "12" with no dot gives 12. A
     * non-numeric tail or a null version gives 0, which makes such entries look oldest.
     */
    private static int parseVersionNumber(String version) {
        try {
            return Integer.parseInt(version.substring(version.lastIndexOf('.') + 1));
        } catch (Throwable t) {
            return 0;
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private String updateVersionedGeocodingPath(GeocodingInfoVersion geocodingInfo, Path geocodingDataPath) {
        // Blocks until the shared lock is held, so concurrent callers using this lock name upload
        // one at a time.
        m_lockService.lockOnStringsWithBlocking(GEOCODING_LOCK_NAME);
        // re-read the version result to check if there was a race
        String targetGeocodingPath = getVersionedGeocodingPath(geocodingInfo);
        if (targetGeocodingPath != null) {
            return targetGeocodingPath;
        }

        IGlobalGeocodingDescriptor geocodingDesc = m_geocodingService.uploadGlobalDatabase(geocodingDataPath,
                                                                                           geocodingInfo.version);
        return geocodingDescriptorToPath(geocodingDesc);
    }

    private String geocodingDescriptorToPath(IGlobalGeocodingDescriptor geocodingDesc) {
        String sosType = "global_geocoding";
        String geocodingId = geocodingDesc.getSosId();
        // The true argument is passed through to resolveLocation; a null result falls back to a
        // relative path built from the sos id under the global_geocoding folder.
        String geocodingPath = m_storageUtil.resolveLocation(sosType, geocodingId, true);
        if (geocodingPath == null) {
            m_logger.warn("Failed to resolve sos location, constructing path for tdfs");
            geocodingPath = sosType + "/" + DefaultIdToPathTransformer.folderIdToPath(geocodingId);
        }

        // Ensure the path is using forward slash so it's compatible with remote storage (S3) and add on the file name.
        geocodingPath = geocodingPath.replace('\\', '/');
        // Backslashes become forward slashes, so "C:\data\g1" yields
        // "C:/data/g1/GeocodingData.hyper", while an S3 location gets "0" appended instead of the
        // file name.
        return geocodingPath + "/" + (geocodingPath.startsWith(S3_URI_PREFIX) ? "0" : GEOCODING_DATABASE);
    }

    /**
     * JSON object used to store the version number configuration for the geocoding database. Unknown properties are
     * ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class GeocodingInfoVersion {
        /**
         * Filled from the version property of GeocodingHierarchy.json; compared as-is with entry
         * versions and parsed by its last dot-separated number for cleanup ordering.
         */
        public String version;

        /**
         * Private no-argument constructor; instances come only from Jackson deserialization.
         */
        private GeocodingInfoVersion() {}
    }
}
