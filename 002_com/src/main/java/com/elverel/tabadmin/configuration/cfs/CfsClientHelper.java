package com.elverel.tabadmin.configuration.cfs;

import com.google.common.base.Strings;
import com.elverel.service.IServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.util.CfsConfigurations;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the files that the cluster keeps in the client file service. A file is needed when the
 * configuration holds an id for it. This installation holds no client for the client file service,
 * so a needed file is refused rather than left missing or empty.
 */
public final class CfsClientHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(CfsClientHelper.class);

    private CfsClientHelper() {
    }

    public static void getFileFromCFSIfNecessary(CfsConfigurations cfsKey, Path targetPath,
                                                 IConfigurationSettings configSettings,
                                                 IServiceEnvironment serviceEnvironment) {
        getFileFromCFSIfNecessary(cfsKey, configSettings.getString(cfsKey.toString()), targetPath, configSettings,
            serviceEnvironment);
    }

    /**
     * @throws IllegalStateException when the file has an id, since it cannot be fetched here
     */
    public static void getFileFromCFSIfNecessary(CfsConfigurations cfsKey, String fileId, Path targetPath,
                                                 IConfigurationSettings configSettings,
                                                 IServiceEnvironment serviceEnvironment) {
        if (Strings.isNullOrEmpty(fileId)) {
            LOGGER.debug("No file in the client file service for {}, nothing to fetch", cfsKey);
            return;
        }
        throw new IllegalStateException("The file " + fileId + " (" + cfsKey + ") for " + targetPath + " of "
            + serviceEnvironment.getUniqueName() + " is kept in the client file service, and this installation"
            + " has no client for it");
    }
}
