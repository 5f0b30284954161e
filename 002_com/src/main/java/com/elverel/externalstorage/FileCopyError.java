/*
 * Pairs a path that failed during a directory copy with the exception it raised, kept as one
 * detail row of a copy result.
 */
package com.elverel.externalstorage;

import java.io.File;

public class FileCopyError {
    private final File m_file;
    private final Exception m_exception;

    public FileCopyError(File file, Exception exception) {
        m_file = file;
        m_exception = exception;
    }

    public File getFile() {
        return m_file;
    }

    public Exception getException() {
        return m_exception;
    }
}
