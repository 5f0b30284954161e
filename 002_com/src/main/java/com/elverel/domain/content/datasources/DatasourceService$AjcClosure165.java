/*
 * Resumes the original getBySiteIdAndIdOrFail body for around advice and returns its result
 * directly.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure165 extends AroundClosure {
	public DatasourceService$AjcClosure165(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Two DatasourceService values sit in slots 0 and 1. Both ints are unboxed from slots 2
		// and 3 before the call.
		return DatasourceService.getBySiteIdAndIdOrFail_aroundBody164(
				(DatasourceService) state[0],
				(DatasourceService) state[1],
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				(JoinPoint) state[4]);
	}
}
