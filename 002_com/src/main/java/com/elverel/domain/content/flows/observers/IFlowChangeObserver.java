/*
 * Narrows the generic observer to flow changes, so implementations receive IFlowChangeMetadata for
 * each lifecycle event.
 */
package com.elverel.domain.content.flows.observers;

import com.elverel.domain.content.flows.metadata.IFlowChangeMetadata;
import com.elverel.domain.observers.IObserver;

public interface IFlowChangeObserver extends IObserver<IFlowChangeMetadata> {
	//Notify flow change state
	@Override
	void notify(IFlowChangeMetadata message);
}
