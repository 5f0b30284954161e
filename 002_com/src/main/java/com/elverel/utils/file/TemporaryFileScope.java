package com.elverel.utils.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Temporary files to delete together when the scope closes. The files that could not be deleted
 * are handed to the failure callback.
 */
public class TemporaryFileScope implements AutoCloseable
{
    private final List<File> m_filesToDelete;
    private final Consumer<File[]> m_onFailure;

    public TemporaryFileScope(Consumer<File[]> onFailure)
    {
        this(new ArrayList<>(), onFailure);
    }

    public TemporaryFileScope(List<File> filesToDelete, Consumer<File[]> onFailure)
    {
        m_filesToDelete = new ArrayList<>(filesToDelete);
        m_onFailure = onFailure;
    }

    public synchronized void addFileToDelete(File file)
    {
        if (file != null)
        {
            m_filesToDelete.add(file);
        }
    }

    public synchronized int getFilesToDeleteCount()
    {
        return m_filesToDelete.size();
    }

    /** Deletes the files; closing again deletes nothing more. */
    @Override
    public synchronized void close()
    {
        List<File> failed = new ArrayList<>();
        for (File file : m_filesToDelete)
        {
            if (!FileUtil.deleteAndLogFailure(file))
            {
                failed.add(file);
            }
        }
        m_filesToDelete.clear();
        if (!failed.isEmpty() && m_onFailure != null)
        {
            m_onFailure.accept(failed.toArray(new File[0]));
        }
    }

    @Override
    public synchronized String toString()
    {
        return m_filesToDelete.toString();
    }
}
