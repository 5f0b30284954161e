/*
 * Resumes the original getDatasourceEntityByRepositoryUrl body for around advice and returns its
 * result.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure17 extends AroundClosure {
	public DatasourceService$AjcClosure17(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Two DatasourceService values come first. The String and the int, the latter unboxed from
		// slot 3, follow, and the JoinPoint comes last.
		return DatasourceService.getDatasourceEntityByRepositoryUrl_aroundBody16(
				(DatasourceService) state[0],
				(DatasourceService) state[1],
				(String) state[2],
				Conversions.intValue(state[3]),
				(JoinPoint) state[4]);
	}
}
