/*
 * Proceeds into the body of setDatasourceExtractCreationPending to apply one boolean value to a
 * set of datasource ids.
 */
package com.elverel.domain.content.datasources;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure403 extends AroundClosure {
	public DatasourceService$AjcClosure403(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) args[0];
		Set datasourceIds = (Set) state[1];
		boolean value = Conversions.booleanValue(state[2]);
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		DatasourceService.setDatasourceExtractCreationPending_aroundBody402(ajc$this, datasourceIds, value, thisJoinPoint);
		// The body has no result, so run returns null; the boolean was unboxed from slot 2 and the
		// service instance taken from args[0].
		return null;
	}
}
