/*
 * Receives notifications carrying metadata about a customized view change, narrowing the generic
 * observer contract to that metadata type.
 */
package com.elverel.domain.content.customizedviews.observers;

import com.elverel.domain.content.customizedviews.metadata.ICustomizedViewChangeMetadata;
import com.elverel.domain.observers.IObserver;

public interface ICustomizedViewChangesObserver extends IObserver< ICustomizedViewChangeMetadata > {

	@Override
	void notify( ICustomizedViewChangeMetadata changeMetadata );

}
