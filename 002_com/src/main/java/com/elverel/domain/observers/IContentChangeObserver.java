package com.elverel.domain.observers;

/**
 * Is told about changes of content of every kind.
 */
public interface IContentChangeObserver extends IObserver<IContentChangeMetadata> {
}
