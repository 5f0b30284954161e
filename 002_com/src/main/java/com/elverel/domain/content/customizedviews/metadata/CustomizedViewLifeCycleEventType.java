package com.elverel.domain.content.customizedviews.metadata;

/**
 * Enum containing supported lifecycle events associated with a customizedview.
 */
public enum CustomizedViewLifeCycleEventType {
    /**
     * Delete is the only lifecycle event. Code that switches over this enum handles just this one
     * case.
     */
    Delete;
}
