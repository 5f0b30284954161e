/*
 * Describes one customized view change: the view, its ids, site luid and lifecycle event type.
 */
package com.elverel.domain.content.customizedviews.metadata;

import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.observers.IContentChangeMetadata;

public interface ICustomizedViewChangeMetadata extends IContentChangeMetadata {
    public ICustomizedView getCustomizedView();

    public int getSiteId();

    public int getCustomizedViewId();

    public String getSiteLuid();

    /**
     * Delete is the only value the enum defines.
     */
    public CustomizedViewLifeCycleEventType getChangeEventType();
}
