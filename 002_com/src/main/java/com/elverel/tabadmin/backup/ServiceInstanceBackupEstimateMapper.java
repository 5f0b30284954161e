package com.elverel.tabadmin.backup;

import java.nio.charset.StandardCharsets;

/**
 * The form a service's backup action writes its size estimate in: the number of bytes as
 * decimal text.
 */
public final class ServiceInstanceBackupEstimateMapper {

    private ServiceInstanceBackupEstimateMapper() {
    }

    public static byte[] serialize(long estimateBytes) {
        return Long.toString(estimateBytes).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @throws NumberFormatException when the content is not a number
     */
    public static long deserialize(byte[] serialized) {
        return Long.parseLong(new String(serialized, StandardCharsets.UTF_8).trim());
    }
}
