/*
 * Flat record of one content item with public, mutable fields, filled from an IMixedContentItem.
 * The short constructor uses the item's own id and luid, sets no draft, and sets the draft status
 * to NOT_SUPPORTED. The long constructor takes the id, luid, draft fields and draft status
 * explicitly.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.IMixedContentItem;

import java.util.Collection;

public class ContentViewModel
{
    public Integer id;
    public String luid;
    public Integer draftId;
    public String draftLuid;
    public Integer siteId;
    public String contentType;
    public String name;
    public String description;
    public String containerName;
    public Integer ownerId;
    /**
     * Neither constructor sets ownerName or favoritesTotal, so they stay null and 0 unless
     * assigned.
     */
    public String ownerName;
    public String createdAt;
    public String updatedAt;
    public boolean isFavorite;
    public long favoritesTotal;
    public String thumbnailUrl;
    public String contentDetail;
    public Collection<String> tags;
    /**
     * Holds the name of a DraftStatus constant, e.g. "UNPUBLISHED".
     */
    public String draftStatus;

    public enum DraftStatus {
        NONE,
        UNPUBLISHED,
        UNPUBLISHED_CHANGES,
        NOT_SUPPORTED
    }

    public ContentViewModel()
    {
    }

    public ContentViewModel( IMixedContentItem content, boolean isFavorite, String thumbnailUrl )
    {
        this( content, isFavorite, thumbnailUrl, content.getId(), content.getLuid(), null, null, DraftStatus.NOT_SUPPORTED );
    }

    public ContentViewModel( IMixedContentItem content, boolean isFavorite, String thumbnailUrl,
                             Integer id, String luid, Integer draftId, String draftLuid, DraftStatus draftStatus )
    {
        this.id = id;
        this.luid = luid;
        this.draftId = draftId;
        this.draftLuid = draftLuid;
        siteId = content.getSiteId();
        // The text of the type is lowercased.
        contentType = content.getType().toString().toLowerCase();
        name = content.getName();
        description = content.getDescription();
        ownerId = content.getOwnerId();
        createdAt = TimeFormats.ISO8601.formatDate( content.getCreatedAt() );
        updatedAt = TimeFormats.ISO8601.formatDate( content.getUpdatedAt() );
        this.isFavorite = isFavorite;
        this.thumbnailUrl = thumbnailUrl;
        contentDetail = content.getContentDetail();
        tags = content.getTags();
        containerName = content.getContainerName();
        // draftStatus must be non-null, since name() is called on it.
        this.draftStatus = draftStatus.name();
    }
}
