/*
 * Describes one datasource change for observers: the datasource and site involved, the event type,
 * and whether ownership changed.
 */
package com.elverel.domain.content.datasources.metadata;

import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.observers.IContentChangeMetadata;

public interface IDatasourceChangeMetadata extends IContentChangeMetadata {
	boolean hasDatasourceOwnerChanged();
	DatasourceLifeCycleEventType getChangeEventType();
	IDatasource getDatasource();
	String getSiteLuid();
}
