package com.elverel.domain.content.projects.observers;

import com.elverel.domain.content.projects.metadata.IProjectChangeMetadata;
import com.elverel.domain.observers.IObserver;

/**
 * Marks a component and classes that listen for changes to Projects
 */
public interface IProjectChangesObserver extends IObserver<IProjectChangeMetadata>
{
    /**
     * Receives project change metadata; getChangeEventType tells which lifecycle event occurred.
     */
    void notify(IProjectChangeMetadata metadata);
}
