/*
 * Bridges AspectJ around advice to the body of getExtractEncryptionStats for one site id and
 * returns that body's result as is.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure367 extends AroundClosure {
	public DatasourceService$AjcClosure367(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The service instance, site id and join point are all read from the state captured at
		// construction; the args passed to run are not used.
		DatasourceService ajc$this = (DatasourceService) state[0];
		int siteId = Conversions.intValue(state[1]);
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		return DatasourceService.getExtractEncryptionStats_aroundBody366(ajc$this, siteId,
				thisJoinPoint);
	}
}
