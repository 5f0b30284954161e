package com.elverel.domain.content.projects.observers;

import com.elverel.domain.content.projects.metadata.IContentLocationChangeMetadata;
import com.elverel.domain.observers.IObserver;

/**
 * Marks a components and classes that listen for location changes to content.
 */
public interface IContentLocationChangesObserver extends IObserver<IContentLocationChangeMetadata>
{
    /**
     * Receives the metadata of moved content, which carries both the old and the new container.
     */
    void notify(IContentLocationChangeMetadata metadata);
}
