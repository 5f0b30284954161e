package com.elverel.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File helpers that log or throw instead of returning the null and false of {@link File}.
 */
public final class FileUtil
{
    private static final Logger s_logger = LoggerFactory.getLogger(FileUtil.class);

    private FileUtil()
    {
    }

    /**
     * Deletes the file, or the directory with everything in it. A missing or null file is no
     * failure; a failure is logged, not thrown.
     *
     * @return whether the file is gone
     */
    public static boolean deleteAndLogFailure(File file)
    {
        if (file == null || !file.exists())
        {
            return true;
        }
        try
        {
            if (file.isDirectory())
            {
                FileUtils.deleteDirectory(file);
            }
            else
            {
                Files.delete(file.toPath());
            }
            return true;
        }
        catch (IOException | RuntimeException e)
        {
            s_logger.warn("Failed to delete {}", file.getAbsolutePath(), e);
            return false;
        }
    }

    public static boolean deleteAndLogFailure(Path path)
    {
        return path == null || deleteAndLogFailure(path.toFile());
    }

    /**
     * The files in the directory.
     *
     * @throws UncheckedIOException when the directory cannot be listed
     */
    public static File[] listFiles(File dir)
    {
        File[] files = dir.listFiles();
        if (files == null)
        {
            throw new UncheckedIOException(new IOException("Cannot list the files of " + dir.getAbsolutePath()));
        }
        return files;
    }

    /**
     * The names of the files in the directory.
     *
     * @throws UncheckedIOException when the directory cannot be listed
     */
    public static String[] list(File dir)
    {
        String[] names = dir.list();
        if (names == null)
        {
            throw new UncheckedIOException(new IOException("Cannot list the files of " + dir.getAbsolutePath()));
        }
        return names;
    }

    /**
     * Renames the file within its directory, replacing a file of the new name.
     *
     * @return the renamed file
     * @throws UncheckedIOException when the file cannot be moved
     */
    public static File rename(File file, String newName)
    {
        Path target = file.toPath().resolveSibling(newName);
        try
        {
            return Files.move(file.toPath(), target, StandardCopyOption.REPLACE_EXISTING).toFile();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Cannot rename " + file.getAbsolutePath() + " to " + newName, e);
        }
    }

    /** A reader of the file's text in UTF-8. */
    public static Reader newUTF8FileReader(File file) throws FileNotFoundException
    {
        return new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
    }

    /** A writer of the file's text in UTF-8, replacing what the file held. */
    public static Writer newUTF8FileWriter(File file) throws FileNotFoundException
    {
        return new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
    }

    /** A reader of the stream's text in UTF-8. */
    public static Reader newUTF8InputStreamReader(InputStream in)
    {
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }
}
