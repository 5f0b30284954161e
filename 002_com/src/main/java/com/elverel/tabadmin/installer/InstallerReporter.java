package com.elverel.tabadmin.installer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands the error that ended an installer step to whatever runs the installer: when the
 * environment variable INSTALLER_ERROR_FILE (this project's choice of name) names a file, the
 * error's message and those of its causes are appended to it, one per line. Without it nothing is
 * written; the error is in the log either way.
 */
public final class InstallerReporter {
    private static final Logger s_logger = LoggerFactory.getLogger(InstallerReporter.class);

    static final String ERROR_FILE_VARIABLE = "INSTALLER_ERROR_FILE";

    private InstallerReporter() {
    }

    public static void saveErrorMessage(Throwable error) {
        String errorFile = System.getenv(ERROR_FILE_VARIABLE);
        if (errorFile == null || errorFile.isEmpty() || error == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Throwable t = error; t != null; t = t.getCause() == t ? null : t.getCause()) {
            text.append(t.getMessage() != null ? t.getMessage() : t.getClass().getName()).append(System.lineSeparator());
        }
        try {
            Files.write(Paths.get(errorFile), text.toString().getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            s_logger.warn("Could not save the error message to {}.", errorFile, e);
        }
    }
}
