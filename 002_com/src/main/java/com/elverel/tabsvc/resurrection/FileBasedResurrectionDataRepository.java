/*
 * Stores resurrection data as pretty-printed JSON in one file per cluster under the service data
 * directory. The constructor derives the final path and a temporary path from the data directory
 * and cluster id. Writes go to the temporary file first, then a move with ATOMIC_MOVE puts it in
 * place of the final file, so a reader sees either the old or the new file and never a partly
 * written one. Reads deserialize the final file. Any failure in either direction is rethrown as
 * one of two checked exceptions.
 */
package com.elverel.tabsvc.resurrection;

import com.elverel.json.Json;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabsvc.resurrection.exception.ResurrectionDataPersistingException;
import com.elverel.tabsvc.resurrection.exception.ResurrectionDataRetrievalException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves and persists resurrection data from and to the file system.
 */
public class FileBasedResurrectionDataRepository implements IResurrectionDataRepository {

    /**
     * Both paths are computed once here, so later changes to the data directory or cluster id are
     * not picked up by this instance.
     */
    public FileBasedResurrectionDataRepository(final ServiceEnvironment serviceEnvironment) {
        m_resurrectionDataFilePath = buildResurrectionFilePath(serviceEnvironment);
        m_resurrectionDataTmpFilePath = buildResurrectionTmpFilePath(serviceEnvironment);
        LOGGER.info("Resurrection data file path set to: {}", m_resurrectionDataFilePath);
    }

    @Override
    public TabSvcResurrectionData getResurrectionData() throws ResurrectionDataRetrievalException {
        try {
            final TabSvcResurrectionData data = deserializeServiceResurrectionData(m_resurrectionDataFilePath);
            return data;
        } catch (Exception e) {
            throw new ResurrectionDataRetrievalException(e);
        }
    }

    @Override
    public void persistResurrectionData(final TabSvcResurrectionData data) throws ResurrectionDataPersistingException {
        try {
            serializeServiceResurrectionData(data, m_resurrectionDataFilePath, m_resurrectionDataTmpFilePath);
        } catch (Exception e) {
            throw new ResurrectionDataPersistingException(e);
        }
    }

    @Override
    public boolean resurrectionDataExists() {
        // Only the final path is checked; a leftover temporary file from an interrupted write does
        // not count as existing data.
        if (Files.exists(m_resurrectionDataFilePath)) {
            LOGGER.info("Found resurrection data file {}.", m_resurrectionDataFilePath);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static synchronized methods share the class lock with deserializeServiceResurrectionData, so
     * no read can run during the write-and-move sequence, across all instances.
     */
    static synchronized void serializeServiceResurrectionData(final TabSvcResurrectionData resurrectionData,
                                                              final Path resurrectionDataPath,
                                                              final Path resurrectionDataTmpPath) throws IOException {
        LOGGER.debug("Serializing resurrection data to tmp file: {}", resurrectionDataTmpPath.toString());
        Json.writePrettyValue(resurrectionDataTmpPath, resurrectionData);

        LOGGER.debug("Moving tmp resurrection file {} to file: {}",
                resurrectionDataTmpPath.toString(),
                resurrectionDataPath.toString());
        // The temporary file sits in the same directory as the target, so this is a rename; if the
        // file system cannot do it atomically, Files.move throws and the previous file stays
        // untouched.
        Files.move(resurrectionDataTmpPath,
                resurrectionDataPath,
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }

    static synchronized TabSvcResurrectionData deserializeServiceResurrectionData(final Path resurrectionDataPath) {
        LOGGER.debug("Deserializing resurrection data from: {}", resurrectionDataPath.toString());
        return Json.readValue(resurrectionDataPath, TabSvcResurrectionData.class);
    }

    private Path buildResurrectionFilePath(final ServiceEnvironment serviceEnvironment) {
        // For example, data dir /data and cluster id c1 give
        // /data/tabsvc-service-resurrection-data_c1.json.
        return Paths.get(serviceEnvironment.getDataDir().toString(),
                TABSVC_RESURRECTION_DATA_FILE_NAME_PREFIX + "_"
                        + serviceEnvironment.getEnvironmentManifest().getClusterId()
                        + "." + TABSVC_RESURRECTION_DATA_FILE_NAME_SUFFIX);
    }

    private Path buildResurrectionTmpFilePath(final ServiceEnvironment serviceEnvironment) {
        // For the same inputs this gives /data/tabsvc-service-resurrection-data_c1_tmp.json, which
        // keeps the temporary file next to the final one.
        return Paths.get(serviceEnvironment.getDataDir().toString(),
                TABSVC_RESURRECTION_DATA_FILE_NAME_PREFIX + "_"
                        + serviceEnvironment.getEnvironmentManifest().getClusterId()
                        + "_" + TABSVC_RESURRECTION_DATA_TMP_FILE_NAME_SUFFIX + "."
                        + TABSVC_RESURRECTION_DATA_FILE_NAME_SUFFIX);
    }

    private final Path m_resurrectionDataFilePath;
    private final Path m_resurrectionDataTmpFilePath;

    private static final String TABSVC_RESURRECTION_DATA_FILE_NAME_PREFIX = "tabsvc-service-resurrection-data";
    private static final String TABSVC_RESURRECTION_DATA_TMP_FILE_NAME_SUFFIX = "tmp";
    private static final String TABSVC_RESURRECTION_DATA_FILE_NAME_SUFFIX = "json";
    private static final Logger LOGGER = LoggerFactory.getLogger(FileBasedResurrectionDataRepository.class);
}
