/*
 * Observer contract narrowed to datasource changes; each notify call receives the metadata for one
 * change.
 */
package com.elverel.domain.content.datasources.observers;

import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.observers.IObserver;

public interface IDatasourceChangeObserver extends IObserver<IDatasourceChangeMetadata> {
	@Override
	void notify(IDatasourceChangeMetadata datasourceChangeMetadata);
}
