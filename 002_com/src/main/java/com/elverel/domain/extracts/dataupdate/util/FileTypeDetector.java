package com.elverel.domain.extracts.dataupdate.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.Arrays;

import javax.annotation.Nonnull;

import org.apache.commons.io.FilenameUtils;

/** Detects the type of a file based on filename extension and file magic for
 * source data files that are eligible for use with a data update job. */
public class FileTypeDetector {
    /** Enumerates source data file types that can be recognized / identified by
     * this class. */
    public enum Type {
        /** Standard filename extension: <code>hyper</code>. */
        HYPER("hyper"),
        /** Standard filename extension: <code>parquet</code>. */
        PARQUET("parquet");

        private final String m_standardFilenameExtension;

        Type(@Nonnull String standardFilenameExtension) {
            m_standardFilenameExtension = standardFilenameExtension;
        }

        @Nonnull
        public String getStandardFilenameExtension() {
            return m_standardFilenameExtension;
        }

    }

    /** Magic bytes at offset 0 in a Hyper file. */
    static final byte[] HYPER_MAGIC = new byte[] { 0x48, 0x79, 0x70, 0x65, 0x72, 0x08 };
    /** Magic bytes at offset 0 and file size - 4 in a Parquet file. */
    static final byte[] PARQUET_MAGIC = new byte[] { 0x50, 0x41, 0x52, 0x31 };

    /* Static members.

    */
    /** Gets the filename extension of the file name included in the given path. */
    @Nonnull public static String getFilenameExtension(@Nonnull Path path) {
        Path filename = path.getFileName();
        // getFileName() returns null for a path with no name elements, such as a bare root, so
        // there is no name to take an extension from.
        if (filename == null) {
            throw new IllegalArgumentException();
        }
        // Only the last dot counts, so "data.tar.hyper" gives "hyper".
        return FilenameUtils.getExtension(filename.toString());
    }

    /** Determines type based only on filename extension, without reading the
    file's contents.

    <p><em>Warning</em>: This function may provide a false positive when
    deriving the file type from the filename extension. Any result should
    therefore be treated as preliminary.
    @param path Must not be <code>null</code>.
    @return <code>null</code> if the file type cannot be derived. */
    public static Type deriveTypeFromFilenameExtension(@Nonnull Path path) {
        String extension = getFilenameExtension(path);
        for (Type type : Type.values()) {
            // The comparison is case-sensitive, so "DATA.HYPER" yields null.
            if (extension.equals(type.getStandardFilenameExtension())) {
                return type;
            }
        }
        return null;
    }

    /** Checks if the file at the given path has the magic for a Hyper
    file. */
    public static boolean checkHyperFileMagic(@Nonnull Path path) throws IOException {
        return readAndCompareFileMagicBytes(path, HYPER_MAGIC, /*offset*/ 0);
    }

    /** Checks if the file at the given path has the magic for a Parquet
    file. */
    public static boolean checkParquetFileMagic(@Nonnull Path path) throws IOException {
        // The magic must appear both at the start and at the end of the file.

        if (!readAndCompareFileMagicBytes(path, PARQUET_MAGIC, /*offset*/ 0)) {
            return false;
        }
        if (!readAndCompareFileMagicBytes(path, PARQUET_MAGIC, -PARQUET_MAGIC.length)) {
            return false;
        }
        return true;
    }

    /** Checks the magic for the given type. */
    public static boolean checkFileMagic(@Nonnull Type type, @Nonnull Path path) throws IOException {
        switch (type) {
            case HYPER:
                return checkHyperFileMagic(path);
            case PARQUET:
                return checkParquetFileMagic(path);
            default:
                // This is unreachable for the current constants. A new Type gets no magic check
                // here, so detectFileType never reports it until a case is added.
                return false;
        }
    }

    /** Determines type based on magic check.
    @param path Must not be <code>null</code>.
    @return <code>null</code> if the file type cannot be derived.
    @throws IOException */
    public static Type detectFileType(@Nonnull Path path) throws IOException {
        // Types are tried in declaration order, HYPER first, and the first match wins. The two
        // magics differ in their first byte, so at most one can match.
        for (Type type : Type.values()) {
            if (checkFileMagic(type, path)) {
                return type;
            }
        }
        return null;
    }

    /** Reads `magic.length' bytes from the given file at the given
    <code>offset</code> and returns whether the bytes read match the passed
    magic.
    @param path Must not be <code>null</code>.
    @param magic Must not be <code>null</code>.
    @throws SecurityException
    @throws IOException
     */
    private static boolean readAndCompareFileMagicBytes(@Nonnull Path path, @Nonnull byte[] magic, long offset) throws IOException {
        try (
                RandomAccessFile raFile = new RandomAccessFile(path.toFile(), "r");
        ) {
            // Every call opens the file again, so the Parquet check opens it twice.
            long length = raFile.length();

            // Negative offsets indicate that the passed offset should be
            // interpreted as an offset relative to the length of the file,
            // i.e., it is an offset from the back of the file. Negative offsets
            // do not indicate negative logical offsets (relative to the front
            // of the file).

            if (offset < 0) {
                // A magic longer than the file would start before byte 0, so it counts as a
                // mismatch instead of a seek error.
                if (-offset > length) {
                    return false;
                }
                // This converts the offset to one from the front. For example, length 100 with
                // offset -4 gives 96, so bytes 96 to 99 are compared.
                offset = length - -offset;
            }
            assert offset >= 0;
            // This also rejects files shorter than the magic, including empty ones, before any
            // read. A 3-byte file fails a 4-byte check here.
            if (offset + magic.length > length) {
                return false;
            }

            raFile.seek(offset);
            byte[] buf = new byte[magic.length];
            try {
                // Reads exactly `buf.length` bytes from the file, starting
                // at the current `raFile`'s current file pointer.
                // `EOFException` is thrown if end of file is reached before `buf.length`
                // bytes have been read.
                raFile.readFully(buf);
            } catch(EOFException e) {
                // Given the length check above, this is reached only if the file shrank after
                // length() was read. It counts as no match.
                return false;
            }
            return Arrays.equals(buf, magic);
        }
    }

}
