/*
 * Deletes a fixed list of temporary files when run as a task. The list goes into a
 * TemporaryFileScope together with logFailures as a callback, and run logs the count and names
 * before closing that scope.
 */
package com.elverel.domain.publishing.shared;

import com.elverel.utils.file.TemporaryFileScope;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteFileTask implements Runnable
{
    protected static Logger s_logger = LoggerFactory.getLogger(DeleteFileTask.class);
    private final TemporaryFileScope m_filesScope;

    public DeleteFileTask(List<File> filesToDelete)
    {
        // A null list is rejected here at construction, not later when the task runs.
        m_filesScope = new TemporaryFileScope(Objects.requireNonNull(filesToDelete), DeleteFileTask::logFailures);
    }

    @Override
    public void run()
    {
        s_logger.info("Deleting {} temporary files: {}",
            m_filesScope.getFilesToDeleteCount(), m_filesScope.toString());
        // Logging comes first so the message shows the full list before the scope acts on it.
        m_filesScope.close();
    }

    @SuppressFBWarnings(value = "DMI_INVOKING_TOSTRING_ON_ARRAY")
    static void logFailures(File[] files)
    {
        s_logger.warn("Failed Deleting {} temporary files: {}",
            files.length, Arrays.toString(files));
    }
}
