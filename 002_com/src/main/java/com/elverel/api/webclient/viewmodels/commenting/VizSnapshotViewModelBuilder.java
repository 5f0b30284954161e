/*
 * Builds the view model for a viz snapshot by deriving the image and thumbnail URLs from the
 * snapshot id. It holds all three values in a private builder instance and passes that instance to
 * the view model constructor, which reads them back through the getters.
 */
package com.elverel.api.webclient.viewmodels.commenting;

import com.elverel.core.controller.VizSnapshotImageUrlHelper;

/**
 * View model builder for viz snapshots attached to comments.
 */
final class VizSnapshotViewModelBuilder
{
    private final int m_id;
    private final String m_imageUrl;
    private final String m_thumbnailUrl;

    private VizSnapshotViewModelBuilder (final int id, final String imageUrl, final String thumbnailUrl)
    {
        m_id = id;
        m_imageUrl = imageUrl;
        m_thumbnailUrl = thumbnailUrl;
    }

    /**
     * The id is not checked here; it goes to both URL helpers as given.
     */
    public static VizSnapshotViewModel build(int vizSnapshotId) {
        final String imageUrl = VizSnapshotImageUrlHelper.getVizSnapshotImageUrl(vizSnapshotId);
        final String thumbnailImageUrl = VizSnapshotImageUrlHelper.getVizSnapshotThumbnailUrl(vizSnapshotId);
        final VizSnapshotViewModelBuilder builder = new VizSnapshotViewModelBuilder(vizSnapshotId, imageUrl, thumbnailImageUrl);
        return new VizSnapshotViewModel(builder);
    }

    public int getId()
    {
        return m_id;
    }

    public String getImageUrl()
    {
        return m_imageUrl;
    }

    public String getThumbnailUrl()
    {
        return m_thumbnailUrl;
    }
}
