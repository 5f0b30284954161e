/*
 * An observer of view changes that redeclares notify with the view-specific metadata type.
 */
package com.elverel.domain.content.views.observers;

import com.elverel.domain.content.views.metadata.IViewChangeMetadata;
import com.elverel.domain.observers.IObserver;

public interface IViewChangesObserver extends IObserver<IViewChangeMetadata> {
    void notify(final IViewChangeMetadata viewChangeMetadata);
}
