/*
 * Resumes the original findByProjectIdAndName body for around advice and returns its result.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure19 extends AroundClosure {
	public DatasourceService$AjcClosure19(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// After the two DatasourceService values, slot 2 is unboxed to an int and slot 3 is cast
		// to the String name argument.
		return DatasourceService.findByProjectIdAndName_aroundBody18(
				(DatasourceService) state[0],
				(DatasourceService) state[1],
				Conversions.intValue(state[2]),
				(String) state[3],
				(JoinPoint) state[4]);
	}
}
