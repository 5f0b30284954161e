/*
 * AspectJ around closure that unpacks the service, content type, boxed id and join point from its
 * stored state and passes them to ContentIndexingService.deleteSyncTokenTransactional, returning
 * null.
 */
package com.elverel.search.indexing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DeleteSyncTokenTransactionalClosure extends AroundClosure {

	public DeleteSyncTokenTransactionalClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		ContentIndexingService.deleteSyncTokenTransactional((ContentIndexingService) state[0], (String) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}
}
