package com.elverel.tabadmin.service.server;

import java.io.File;

public class FileLocations
{
    // TODO: move this to Jruby to some Util class instead of everyone trying to
    // figure this out themselves
    /**
     * Location of the running jar file or class directory.
     */
    public final static File RUN_PATH = new File(
        restoreSpaces(
            FileLocations.class.getProtectionDomain().getCodeSource().getLocation()
                .getPath()));

    public final static String RUN_DIR = RUN_PATH.getParent(); // strip out the
                                                               // jar file or
                                                               // classdir

    public final static String WORKGROUP = RUN_DIR + "/../.."
        + (RUN_PATH.getName().equals("bin") ? "" : "/..");


    /**
     * WORKGROUP climbs three directories above RUN_DIR, or two when the run path is named bin.
     */
    public final static String TABADMIN_RB = WORKGROUP
        + "/tabadmin/bin/tabadmin.rb";
    public final static String RUBY_HOME = WORKGROUP
        + "/../workgroup-support/jruby";
    /**
     * Default ends in a backslash; TabadminService replaces it with the --dir argument.
     */
    public static String TEMP_FILES_DIRECTORY = RUN_DIR + "\\";

    /**
     * Only %20 is decoded; other percent escapes in the path stay as they are.
     */
    private static String restoreSpaces(String str) {
        return str.replace("%20", " ");
    }

    /*
     * These are dev trees or the deployed native code that enables the ruby
     * sections
     */
    public static boolean isDevTree() {
        // Either test marks a dev tree: a run directory ending in build, or a run path whose name
        // ends in bin.
        return RUN_DIR.endsWith("build") || RUN_PATH.getName().endsWith("bin");
    }
}
