/*
 * Packages one execution of cleanUpUnreferencedTdsModels for the transaction logger aspect; run
 * unboxes the stored site ID and calls cleanUpUnreferencedTdsModels_aroundBody4, which then wraps
 * the work in the transaction aspect.
 */
package com.elverel.domain.content.datasources.tdsservice;

import java.time.Instant;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TdsServiceModelReconcileService$AjcClosure5 extends AroundClosure {

	public TdsServiceModelReconcileService$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		TdsServiceModelReconcileService.cleanUpUnreferencedTdsModels_aroundBody4((TdsServiceModelReconcileService) state[0],
			Conversions.intValue(state[1]), (Instant) state[2], (JoinPoint) state[3]);
		return null;
	}
}
