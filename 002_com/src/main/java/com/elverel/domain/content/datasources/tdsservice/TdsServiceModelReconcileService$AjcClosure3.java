/*
 * Carries what the transaction aspect needs to run the real reconcile body; run takes the service
 * from its own arguments, and the site ID, cutoff Instant and join point from stored state, then
 * calls cleanUpUnreferencedTdsModels_aroundBody2.
 */
package com.elverel.domain.content.datasources.tdsservice;

import java.time.Instant;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TdsServiceModelReconcileService$AjcClosure3 extends AroundClosure {

	public TdsServiceModelReconcileService$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		TdsServiceModelReconcileService.cleanUpUnreferencedTdsModels_aroundBody2((TdsServiceModelReconcileService) args[0],
			Conversions.intValue(state[1]), (Instant) state[2], (JoinPoint) state[3]);
		return null;
	}
}
