package com.elverel.utils;

import java.io.File;
import java.io.IOException;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;

public final class ChecksumUtils
{
    private ChecksumUtils()
    {
    }

    /** The SHA-256 of the file's content, in lower-case hexadecimal. */
    public static String computeChecksumForFile(File file) throws IOException
    {
        return Files.asByteSource(file).hash(Hashing.sha256()).toString();
    }
}
