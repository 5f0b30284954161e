package com.vallalor.loom.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The flow settings of this process ({@link #setAppConfig(IConfig)}; none allowed until set) and
 * the checks of file locations against them. Locations are compared as normalized paths
 * ({@code /} as separator, no case): a file is allowed when it lies in one of the allowed
 * locations.
 */
public final class ConfigUtils {

    private static final IConfig NONE = new IConfig() {
        @Override
        public List<String> getInputNodeAllowedPaths() {
            return Collections.emptyList();
        }

        @Override
        public List<String> getOutputNodeAllowedPaths() {
            return Collections.emptyList();
        }
    };

    private static volatile IConfig s_config = NONE;

    private ConfigUtils() {
    }

    public static void setAppConfig(IConfig config) {
        s_config = config == null ? NONE : config;
    }

    public static IConfig getAppConfig() {
        return s_config;
    }

    public static boolean isInputFileLocationAllowed(String filePath) {
        return isUnder(filePath, s_config.getInputNodeAllowedPaths());
    }

    public static boolean isOutputFileLocationAllowed(String filePath) {
        return isUnder(filePath, s_config.getOutputNodeAllowedPaths());
    }

    /**
     * The locations of a setting: entries separated by {@code ;} or {@code ,}, trimmed and
     * normalized, empty ones dropped. As folders, each ends with {@code /}.
     */
    public static List<String> parseConfigStringIntoUriList(String value, boolean folders) {
        if (value == null || value.trim().isEmpty()) {
            return Collections.emptyList();
        }
        final List<String> locations = new ArrayList<>();
        for (String entry : value.split("[;,]")) {
            String location = normalize(entry);
            if (location.isEmpty()) {
                continue;
            }
            if (folders && !location.endsWith("/")) {
                location = location + "/";
            }
            locations.add(location);
        }
        return locations;
    }

    private static boolean isUnder(String filePath, List<String> locations) {
        if (filePath == null || locations == null) {
            return false;
        }
        final String path = normalize(filePath).toLowerCase(Locale.ROOT);
        if (path.isEmpty() || path.contains("/../") || path.endsWith("/..")) {
            return false;
        }
        for (String location : locations) {
            final String allowed = location.toLowerCase(Locale.ROOT);
            if (path.startsWith(allowed.endsWith("/") ? allowed : allowed + "/") || path.equals(allowed)) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String path) {
        String normalized = path.trim().replace('\\', '/');
        if (normalized.regionMatches(true, 0, "file:", 0, 5)) {
            normalized = normalized.substring(5);
            while (normalized.startsWith("///")) {
                normalized = normalized.substring(2);
            }
        }
        return normalized;
    }
}
