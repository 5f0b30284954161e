package com.elverel.domain.content.databases.observers;

import com.elverel.domain.observers.IObserver;

/**
 * Observes all of the possible database events
 */
public interface IDatabaseChangeObserver extends IObserver <IDatabaseChangeMetadata> {
}
