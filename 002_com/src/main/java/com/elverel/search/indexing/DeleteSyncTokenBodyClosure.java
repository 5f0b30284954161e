/*
 * AspectJ around closure that runs the sync token delete body. It takes the service from the
 * arguments given to run, and the content type, boxed id and join point from its stored state.
 */
package com.elverel.search.indexing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DeleteSyncTokenBodyClosure extends AroundClosure {
	public DeleteSyncTokenBodyClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		ContentIndexingService.deleteSyncTokenBody((ContentIndexingService) args[0], (String) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}
}
