package com.elverel.sos;

/**
 * Maps an item id to its path for hosted deployments, which hold many more items: three levels
 * of buckets before the id, for example "3f/a2/91/{1234-...}".
 */
public final class HostedIdToPathTransformer {
    private HostedIdToPathTransformer() {
    }

    public static String fileIdToPath(String id) {
        return DefaultIdToPathTransformer.toPath(id, 3);
    }

    public static String folderIdToPath(String id) {
        return DefaultIdToPathTransformer.toPath(id, 3);
    }
}
