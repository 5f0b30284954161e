package com.vallalor.loom.doc.maestrodocument.extensibilitypackager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Where a packaged flow document keeps the script files its script steps run, with the files to
 * package (script path by node id).
 */
public class ExtensibilityPackager {

    public static final String DIRECTORY = "Data/Scripts";

    private final Map<String, String> m_scriptFiles;

    public ExtensibilityPackager(Map<String, String> scriptFiles) {
        m_scriptFiles = scriptFiles == null ? new HashMap<>() : scriptFiles;
    }

    /** The folder of those files in the document. */
    public String getDirectory() {
        return DIRECTORY;
    }

    public Map<String, String> getScriptFiles() {
        return Collections.unmodifiableMap(m_scriptFiles);
    }
}
