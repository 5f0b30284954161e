package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.sharing.ShareActionWithContent;

/**
 * View model for an item that a user has shared. The reference could be a
 * view or a customized view.
 */
public class ShareActionViewModel {

    /**
     * Copies every field once at construction. createdAt is stored as an ISO 8601 string, so
     * clients receive text and not a date object.
     */
    public ShareActionViewModel(ShareActionWithContent share) {
        id = share.getShareActionId();
        message = share.getMessage();
        createdAt = TimeFormats.ISO8601.formatDate(share.getCreatedAt());
        sharerId = share.getSharerId();
        isSharerDeleted = share.getWasSharerDeleted();
        contentId = share.getContentId();
        contentType = share.getContentType();
        underhoodCustomizedViewId = share.getUnderhoodCustomizedViewId();
    }

    public int id;
    public String message;
    public String createdAt;
    public int sharerId;
    public boolean isSharerDeleted;
    public int contentId;

    /**
     * Type of the content
     */
    public String contentType;

    /**
     * Boxed, so it can hold null. The int ids above always carry a value.
     */
    public Integer underhoodCustomizedViewId;
}
