package com.vallalor.loom.common;

import java.util.List;

/**
 * Where flows may read their input files and write their output files: the allowed locations,
 * as {@link ConfigUtils#parseConfigStringIntoUriList(String, boolean)} gives them.
 */
public interface IConfig {

    List<String> getInputNodeAllowedPaths();

    List<String> getOutputNodeAllowedPaths();

    /** The settings as text, for logs. */
    default String toStr() {
        return "inputNodeAllowedPaths=" + getInputNodeAllowedPaths() + ", outputNodeAllowedPaths="
                + getOutputNodeAllowedPaths();
    }
}
