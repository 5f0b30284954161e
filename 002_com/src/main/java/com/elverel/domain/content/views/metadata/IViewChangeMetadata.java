/*
 * Describes one change to a view for observers: the event type, the view and its id, the site by
 * id and luid, and an old name.
 */
package com.elverel.domain.content.views.metadata;

import com.elverel.domain.content.views.IView;
import com.elverel.domain.observers.IContentChangeMetadata;

public interface IViewChangeMetadata extends IContentChangeMetadata {
    ViewLifeCycleEventType getChangeEventType();

    IView getView();

    int getViewId();

    int getSiteId();

    String getSiteLuid();

    String getOldName();
}
