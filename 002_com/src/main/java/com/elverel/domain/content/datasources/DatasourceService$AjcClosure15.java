/*
 * Resumes the original getBySiteIdAndIdOrFail body for around advice and passes its result
 * straight back from run.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure15 extends AroundClosure {
	public DatasourceService$AjcClosure15(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 0 and 1 are both cast to DatasourceService. Slots 2 and 3 are unboxed to primitive
		// ints with Conversions.intValue before the call.
		return DatasourceService.getBySiteIdAndIdOrFail_aroundBody14(
				(DatasourceService) state[0],
				(DatasourceService) state[1],
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				(JoinPoint) state[4]);
	}
}
