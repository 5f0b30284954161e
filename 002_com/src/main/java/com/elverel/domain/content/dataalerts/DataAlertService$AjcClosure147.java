/*
 * Around closure that runs the void
 * DataAlertService.cleanupOrphanCustomizedViewsTransactionalBatch body with two service
 * references, a user and a List from its state.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataAlertService$AjcClosure147 extends AroundClosure {
	public DataAlertService$AjcClosure147(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The List is passed as a raw type cast from state[3]. No Conversions call is needed
		// because no slot holds a primitive, and null is returned.
		DataAlertService.cleanupOrphanCustomizedViewsTransactionalBatch_aroundBody146((DataAlertService)state[0], (DataAlertService)state[1], (IAuthenticatedUser)state[2], (List)state[3], (JoinPoint)state[4]);
		return null;
	}
}
