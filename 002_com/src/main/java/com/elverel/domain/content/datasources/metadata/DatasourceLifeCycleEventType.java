/*
 * Enumerates the kinds of life-cycle events a datasource change reports.
 */
package com.elverel.domain.content.datasources.metadata;

public enum DatasourceLifeCycleEventType {
	Publish,
	Delete,
	Update,
	DataserverLoad,
	Modified,
}
