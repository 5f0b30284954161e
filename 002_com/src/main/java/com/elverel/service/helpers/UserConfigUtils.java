/*
 * Works out where user configuration lives and loads it, caching the processed settings in a
 * static field for the process. It also derives the set of containerized service names from those
 * settings.
 */
package com.elverel.service.helpers;

import com.google.common.base.Strings;
import com.elverel.tabadmin.configuration.FreemarkerProcessor;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.util.StringUtils;

public class UserConfigUtils {

    private static IConfigurationSettings s_userSettings = null;

    public static Path getDataDir() {
        String dataEnv = System.getenv("DATA_DIR");
        // A non-empty DATA_DIR takes precedence; otherwise the workgroup folder under TAB_ROOT is
        // used.
        if (!Strings.isNullOrEmpty(dataEnv)) {
            return Paths.get(dataEnv);
        }
        return Paths.get(System.getenv("TAB_ROOT"), "workgroup");
    }

    public static IConfigurationSettings getUserConfig(String userConfig) {
        // Only the first call loads; every later call returns the cached settings whatever name it
        // is given. The file is dataDir/config/<name>.yml, e.g. dev becomes config/dev.yml, and it
        // is processed as a FreeMarker template. An IOException is rethrown unchecked and leaves
        // the cache null, so a later call loads again.
        if (s_userSettings == null) {
            Path dataDir = getDataDir();
            Path userConfigPath = dataDir.resolve("config").resolve(userConfig + ".yml");

            try {
                s_userSettings = FreemarkerProcessor.getInstance()
                        .processUserSettingsConfigTemplate(
                                userConfigPath,
                                userConfig,
                                dataDir);
            } catch (IOException exc) {
                throw new RuntimeException(exc);
            }
        }
        return s_userSettings;
    }

    public static Set<String> getContainerizedServices(String config) {
        return getContainerizedServices(getUserConfig(config));
    }

    public static Set<String> getContainerizedServices(IConfigurationSettings userConfig) {
        // A comma-separated list such as "a, b,a" becomes {a, b}, because entries are trimmed and
        // duplicates merge; a missing or empty value gives an empty mutable set.
        String serviceList = userConfig.getString("container_services.name");
        if (Strings.isNullOrEmpty(serviceList)) {
            return new HashSet<String>();
        }

        String[] containerList = StringUtils.commaDelimitedListToStringArray(serviceList);
        return Stream.of(containerList)
                .map(String::trim)
                .collect(Collectors.toSet());
    }

    public static String getConfig(String defaultConfig) {
        // config.name takes precedence, then c, then the given default.
        return System.getProperty("config.name", System.getProperty("c", defaultConfig));
    }
}
