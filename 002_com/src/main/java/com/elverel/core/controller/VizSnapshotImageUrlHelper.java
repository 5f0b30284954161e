package com.elverel.core.controller;

/**
 * Links to a viz snapshot's image and thumbnail, served by the web client REST API
 * ("/v1/vizsnapshots/{id}/image" and ".../thumbnail").
 */
public final class VizSnapshotImageUrlHelper
{
    private static final String VIZ_SNAPSHOT_URL = "/vizportal/api/rest/v1/vizsnapshots/%d/%s";

    private VizSnapshotImageUrlHelper()
    {
    }

    public static String getVizSnapshotImageUrl(int vizSnapshotId)
    {
        return String.format(VIZ_SNAPSHOT_URL, vizSnapshotId, "image");
    }

    public static String getVizSnapshotThumbnailUrl(int vizSnapshotId)
    {
        return String.format(VIZ_SNAPSHOT_URL, vizSnapshotId, "thumbnail");
    }
}
