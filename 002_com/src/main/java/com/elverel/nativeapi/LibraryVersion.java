package com.elverel.nativeapi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The version of the viz engine library this module wraps, as the module's version header (a
 * resource shipped with the wrapper) records it.
 */
public class LibraryVersion {
    /** Name of the native library this module wraps. */
    private static final String LIBRARY_NAME = "tabnativeapijava";

    /**
     * Name, version and build hash of the library; "unknown" where the header gives none.
     */
    public static class VersionInfo {
        private final String m_name;
        private final String m_version;
        private final String m_hash;

        private VersionInfo(String name, String version, String hash) {
            m_name = name;
            m_version = version;
            m_hash = hash;
        }

        public String getName() { return m_name; }

        public String getHash() { return m_hash; }

        public String getVersion() { return m_version; }
    }

    /**
     * Reads MODULE_VERSION and MODULE_HASH from the "#define NAME VALUE" lines of
     * /cpp/tabnativeapijava_version.h on the classpath.
     */
    public static VersionInfo getModuleVersionInfo() {
        String version = "unknown";
        String hash = "unknown";
        try (InputStream is = LibraryVersion.class.getResourceAsStream("/cpp/" + LIBRARY_NAME + "_version.h")) {
            if (is == null) {
                return new VersionInfo(LIBRARY_NAME, version, hash);
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length == 3 && parts[0].equals("#define")) {
                        String value = parts[2].replaceAll("^\"+", "").replaceAll("\"+$", "");
                        if (parts[1].equals("MODULE_VERSION")) {
                            version = value;
                        } else if (parts[1].equals("MODULE_HASH")) {
                            hash = value;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // What was read before the failure is kept.
        }
        return new VersionInfo(LIBRARY_NAME, version, hash);
    }
}
