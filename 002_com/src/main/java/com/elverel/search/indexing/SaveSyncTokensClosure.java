/*
 * AspectJ around closure that unpacks the service, updater, DAO map, batch and join point from its
 * stored state, in that order, and passes them to ContentIndexingService.saveSyncTokensBody.
 */
package com.elverel.search.indexing;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SaveSyncTokensClosure extends AroundClosure {

	public SaveSyncTokensClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		ContentIndexingService.saveSyncTokensBody((ContentIndexingService) state[0], (SyncTokenUpdater) state[1], (Map) state[2], (List) state[3], (JoinPoint) state[4]);
		return null;
	}
}
