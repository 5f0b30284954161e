package com.elverel.domain.content.publishedconnections.observers;

import com.elverel.domain.content.publishedconnections.metadata.IPublishedConnectionChangeMetadata;
import com.elverel.domain.observers.IObserver;

/**
 * Marks a component and classes that listen for changes to published connections
 *
 */
public interface IPublishedConnectionChangesObserver extends IObserver<IPublishedConnectionChangeMetadata>
{
    /**
     * Receives each published connection Delete or Update through the metadata, with the acting
     * user and the site.
     */
    void notify(IPublishedConnectionChangeMetadata metadata);    
}
