/*
 * Wraps the arguments of one call to cleanUpUnreferencedTdsModels so an around aspect can run it
 * later; run unpacks the stored state, unboxes the site ID and forwards everything to
 * cleanUpUnreferencedTdsModels_aroundBody0.
 */
package com.elverel.domain.content.datasources.tdsservice;

import java.time.Instant;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TdsServiceModelReconcileService$AjcClosure1 extends AroundClosure {

	public TdsServiceModelReconcileService$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		TdsServiceModelReconcileService.cleanUpUnreferencedTdsModels_aroundBody0((TdsServiceModelReconcileService) state[0],
			(TdsServiceModelReconcileService) state[1], Conversions.intValue(state[2]), (Instant) state[3],
			(JoinPoint) state[4]);
		return null;
	}
}
