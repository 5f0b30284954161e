/*
 * Exposes a viz snapshot's id with its full-size image and thumbnail URLs. The builder constructor
 * fills all three fields, while the id-only and no-argument constructors leave both URLs null.
 */
package com.elverel.api.webclient.viewmodels.commenting;

public class VizSnapshotViewModel
{
    public int id;
    public String imageUrl;
    public String thumbnailUrl;

    public VizSnapshotViewModel() {
    }

    public VizSnapshotViewModel(int id)
    {
        this.id = id;
    }

    public VizSnapshotViewModel(final VizSnapshotViewModelBuilder builder)
    {
        this.id = builder.getId();
        this.imageUrl = builder.getImageUrl();
        this.thumbnailUrl = builder.getThumbnailUrl();
    }

    public int getId()
    {
        return id;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }
}
