package com.elverel.domain.content;

import java.util.Set;

/**
 * Content that users can hold drafts of.
 */
public interface IContentItemWithDraft extends IContentItem {
    Set<Integer> getContentDraftOwnerIds();
}
