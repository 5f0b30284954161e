package com.elverel.tabadmin.cli;

import com.elverel.commandline.commons.LocalizedString;

import java.io.PrintStream;

/**
 * Writes the command line tools' messages for the user: localized ones from the tools' message
 * bundle, plain ones as given; information to standard output, warnings to standard error.
 */
public final class Console {
    private static final LocalizedString s_loc = LocalizedString.getInstance("tabadmin_cli_messages");

    private Console() {
    }

    public static void infoLoc(String key, Object... args) {
        print(System.out, s_loc.getString(key, args));
    }

    public static void warnLoc(String key, Object... args) {
        print(System.err, s_loc.getString(key, args));
    }

    public static void infoString(String message) {
        print(System.out, message);
    }

    public static void errorString(String message) {
        print(System.err, message);
    }

    private static void print(PrintStream stream, String message) {
        stream.println(message);
        stream.flush();
    }
}
