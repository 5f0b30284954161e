package com.elverel.files;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

public final class FileUtils
{
    private FileUtils()
    {
    }

    /** Whether the path lies inside the directory (after resolving "." and ".."). */
    public static boolean isChildPath(Path path, Path directory)
    {
        Path child = path.toAbsolutePath().normalize();
        Path parent = directory.toAbsolutePath().normalize();
        return !child.equals(parent) && child.startsWith(parent);
    }

    /**
     * Deletes the directory and everything in it; a missing directory is no error.
     *
     * @throws UncheckedIOException when something in it cannot be deleted
     */
    public static void deleteDirRecursively(Path directory)
    {
        if (directory.toFile().exists())
        {
            try
            {
                org.apache.commons.io.FileUtils.deleteDirectory(directory.toFile());
            }
            catch (IOException e)
            {
                throw new UncheckedIOException("Cannot delete " + directory, e);
            }
        }
    }
}
