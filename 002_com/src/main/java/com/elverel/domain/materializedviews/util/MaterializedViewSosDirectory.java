/*
 * Manages the storage folder that one materialized view is written into. create() either asks the
 * registry for an injection folder of the configured type or, when the prototype feature flag is
 * on, makes a local temporary directory that serves as both working and destination path; either
 * way it makes sure the working directory exists. upload() hands the folder to the injection, if
 * there is one, and marks it uploaded. After that, close() keeps the files; otherwise close()
 * deletes the working directory. Call create() first: until then the path getters return null and
 * getRelativeSuggestedPath throws.
 */
package com.elverel.domain.materializedviews.util;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.exceptions.ServiceUnavailableException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.sos.IAccess;
import com.elverel.sos.Injection;
import com.elverel.sos.RegistryHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaterializedViewSosDirectory {

    private final Logger m_logger = LoggerFactory.getLogger(MaterializedViewSosDirectory.class);
    private Injection m_injection;
    private String m_sosWorkingPath;
    private String m_sosType;
    /**
     * Set only by upload(); it stops close() from deleting the working directory once the contents
     * have been handed off.
     */
    private boolean m_uploaded;
    private String m_destPath;
    private RegistryHelper m_registryHelper;
    /**
     * Root of the data engine database directory, read from configuration; destination paths are
     * made relative to it.
     */
    private final Path m_sosRoot;
    private static final String DATA_ENGINE_DIRECTORY_KEY = "dataengine.database_dir";
    private final boolean m_adapativeDataAccelerationPrototype;

    public MaterializedViewSosDirectory(RegistryHelper registryHelper, String sosType, IAppConfig config) throws IOException {
        m_registryHelper = registryHelper;
        m_sosType = sosType;
        final String rootDbPath = config.getString(DATA_ENGINE_DIRECTORY_KEY);
        m_sosRoot = Paths.get(rootDbPath);
        m_uploaded = false;
        // Falls back to false when the property is absent, so the registry-backed path is the
        // default.
        m_adapativeDataAccelerationPrototype = config.getProperty("features.AdaptiveDataAccelerationPrototype", Boolean.class).orElse(false);
    }

    public String getSosWorkingPath() {
        return m_sosWorkingPath;
    }

    public void upload() {
        upload(m_sosType);
    }

    @Instrumented(value = "service.materializedViewService.sos_upload.{sosType}")
    private void upload(final String sosType) {
        // The injection is null in prototype mode or before create(); the flag is still set, so
        // close() keeps the temporary directory.
        if (m_injection != null) {
            m_injection.upload();
        }
        m_uploaded = true;
    }

    public void create() throws IOException {
        if (!m_adapativeDataAccelerationPrototype) {
            m_injection = getSosInjection(m_sosType);
            m_sosWorkingPath = m_injection.getLocations().getWorkingDest().getAbsolutePath();
            m_destPath = m_injection.getLocations().getDest().getAbsolutePath();
        }
        else {
            m_sosWorkingPath = Files.createTempDirectory("materializedViews").toString();
            m_destPath = m_sosWorkingPath;
        }
        // Creates any missing parent directories and does nothing if the directory already exists,
        // so the working path exists in both modes.
        Files.createDirectories(Paths.get(m_sosWorkingPath));
    }

    public String getSosId() {
        if (m_injection != null) {
            return m_injection.getId();
        }
        // Null in prototype mode, where no injection is obtained.
        return null;
    }

    public String getDestPath() {
        return m_destPath;
    }

    public String getRelativeSuggestedPath() {
        if (m_destPath == null) {
            throw new MaterializedViewException(MaterializedViewErrorCode.CREATE_MATERIALIZED_VIEW_FAILED, "tableau-materialized-views: destination is null in getRelativeSuggestedPath");
        }
        // In prototype mode the destination is an absolute temporary path outside the root, so it
        // is returned unchanged rather than relativized.
        if (m_adapativeDataAccelerationPrototype) {
            return m_destPath;
        }
        Path destPath = Paths.get(m_destPath);
        // startsWith compares whole path elements: with root /data/db, a destination of
        // /data/db/sos/abc gives "sos/abc", while /data/dbx/abc is rejected.
        if (!destPath.startsWith(m_sosRoot)) {
            String errorMessage = String.format("tableau-materialized-views: SOS destination folder %s is not under the root database path %s.", m_destPath, m_sosRoot);
            m_logger.error(errorMessage);
            throw new MaterializedViewException(MaterializedViewErrorCode.CREATE_MATERIALIZED_VIEW_FAILED, errorMessage);
        }
        return m_sosRoot.relativize(destPath).toString();
    }

    public void close() {
        // deleteQuietly swallows deletion errors, so close() never throws; nothing happens if
        // create() never set a path.
        if (!m_uploaded && !Strings.isNullOrEmpty(m_sosWorkingPath)) {
            FileUtils.deleteQuietly(new File(m_sosWorkingPath));
        }
    }

    private Injection getSosInjection(final String sosType) {
        IAccess sosAccess = m_registryHelper.getAccess(sosType);
        if (sosAccess == null) {
            throw new ServiceUnavailableException(CommonErrorCode.SIMPLE_OBJECT_STORAGE_UNAVAILABLE,
                    String.format("tableau-materialized-views: sos is not accessible for type. type=\"%s\"", sosType));
        }

        // Each call reserves a new folder from the access for this type.
        Injection sosInjection = sosAccess.injectFolder();
        return sosInjection;
    }

    public Path getSosRoot() {
        return m_sosRoot;
    }
}
