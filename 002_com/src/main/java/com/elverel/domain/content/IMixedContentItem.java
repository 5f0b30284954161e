package com.elverel.domain.content;

/**
 * An item of a search over several content types at once.
 */
public interface IMixedContentItem extends IContentItemWithDraft {
    String getContentDetail();
}
