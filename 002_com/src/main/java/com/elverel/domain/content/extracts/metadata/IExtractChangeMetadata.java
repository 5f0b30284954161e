/*
 * Describes one extract change: its site LUID, event type, content item and run-now flag.
 */
package com.elverel.domain.content.extracts.metadata;

import com.elverel.domain.content.IContentItem;

public interface IExtractChangeMetadata {
    String getSiteLuid();
    ExtractLifeCycleEventType getChangeEventType();
    IContentItem getContentItem();
    boolean isRunNowJob();
}
