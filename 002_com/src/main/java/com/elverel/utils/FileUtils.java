/*
 * Reads and writes JSON files through one shared Jackson ObjectMapper, and creates temporary
 * files. The mapper keeps its default settings, so reading fails on JSON properties that the
 * target type lacks.
 */
package com.elverel.utils;

import java.io.File;
import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class FileUtils
{
    private static final ObjectMapper s_objectMapper = new ObjectMapper();

    private FileUtils()
    {
    }

    public static <T> T readJsonFile(File file, Class<T> type) throws IOException
    {
        return s_objectMapper.readValue(file, type);
    }

    public static void writeJsonToFile(File file, Object value) throws IOException
    {
        // Creates the file or overwrites its content.
        s_objectMapper.writeValue(file, value);
    }

    /** A new empty file in the temporary directory. */
    public static File createTempFile(String prefix, String suffix) throws IOException
    {
        return File.createTempFile(prefix, suffix);
    }
}
