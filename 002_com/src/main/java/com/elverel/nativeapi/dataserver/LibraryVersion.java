package com.elverel.nativeapi.dataserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The version of the native shared or static library managed by this module
 *
 */
public class LibraryVersion {
    //Name of the native library managed by this module.
    private static final String LIBRARY_NAME  = "tabnativeapidataserver";

    /**
     *
     * The version information (version, hash, and library name) for the underlying native C++ library.
     *
     */
    public static class VersionInfo {
        /**
         * Values are "unknown" unless the header defines them; all three are fixed once built.
         */
        private final String m_name;
        private final String m_version;
        private final String m_hash;

        private VersionInfo(String name, String version, String hash) {
            m_name = name;
            m_version = version;
            m_hash = hash;
        }

        /**
         * The name of the underlying library, eg: tabnativeapidataserver
         * @return Returns the name of the underlying library
         */
        public String getName() { return m_name; }

        /**
         * The build hash of the underlying library
         * @return returns the hash
         */
        public String getHash() { return m_hash; }

        /**
         * The version of the underlying library
         * @return Returns the version
         */
        public String getVersion() { return m_version; }
    }

    /**
     * Reads the C++ module version header file, which is a resource file associated with the wrapper, and parses the values.
     * @return Returns a VersionInfo object containing the version, the hash, and the name of the library
     */
    public static VersionInfo getModuleVersionInfo() {
        // "unknown" is returned for any field the header does not define, and for both when the
        // resource is missing or reading fails.
        String version = "unknown";
        String hash = "unknown";

        // The path is absolute from the classpath root, e.g.
        // /cpp/tabnativeapidataserver_version.h; try-with-resources closes the stream on every
        // path.
        try(InputStream is = LibraryVersion.class.getResourceAsStream("/cpp/" + LIBRARY_NAME + "_version.h")) {
            // Missing resource: keep the "unknown" defaults
            if (is == null) {
                return new VersionInfo(LIBRARY_NAME, version, hash);
            }
            // Decodes with the platform default charset.
            try(BufferedReader term = new BufferedReader(new InputStreamReader(is))) {
                String line;
                while ((line = term.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("#define")) {
                        // Splits on single spaces, so only lines shaped exactly "#define NAME
                        // VALUE" are used; a double space, a tab, or a value containing spaces
                        // changes the part count and the line is skipped.
                        String[] parts = line.split(" ");
                        if (parts.length == 3) {
                            String variable = parts[1];
                            // Strips runs of leading and trailing double quotes, e.g. "abc" in
                            // quotes becomes abc.
                            String value = parts[2].replaceAll("^\"+","").replaceAll("\"+$","");
                            // A later define of the same name overwrites an earlier one; other
                            // names are ignored.
                            if (variable.equals("MODULE_VERSION")) {
                                version = value;
                            } else if (variable.equals("MODULE_HASH")) {
                                hash = value;
                            }
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            /*no op*/
        }

        // After an IOException mid-read, whatever was parsed before it is kept.
        return new VersionInfo(LIBRARY_NAME, version, hash);
    }

    /**
     * Just fetches the version and prints it to stdout for consumption elsewhere
     * @param args unused
     */
    public static void main(String[] args) throws IOException {
        VersionInfo v = getModuleVersionInfo();
        System.out.println("Library:" + v.getName() + " version:" + v.getVersion() + " hash:" + v.getHash());
    }
}
