package com.elverel.sos;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Maps an item id to its path relative to the type's folder of a provider: two levels of
 * buckets taken from a checksum of the id, so no folder holds too many items, then the id
 * itself, for example "3f/a2/{1234-...}".
 */
public final class DefaultIdToPathTransformer {
    private DefaultIdToPathTransformer() {
    }

    public static String fileIdToPath(String id) {
        return toPath(id, 2);
    }

    public static String folderIdToPath(String id) {
        return toPath(id, 2);
    }

    static String toPath(String id, int levels) {
        checkId(id);
        CRC32 crc = new CRC32();
        crc.update(id.getBytes(StandardCharsets.UTF_8));
        String hash = String.format("%08x", crc.getValue());
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < levels; i++) {
            path.append(hash, 2 * i, 2 * i + 2).append(File.separatorChar);
        }
        return path.append(id).toString();
    }

    private static void checkId(String id) {
        if (id == null || id.isEmpty() || id.equals(".") || id.equals("..")
            || id.indexOf('/') >= 0 || id.indexOf('\\') >= 0 || id.indexOf('\0') >= 0) {
            throw new IllegalArgumentException("invalid item id '" + id + "'");
        }
    }
}
