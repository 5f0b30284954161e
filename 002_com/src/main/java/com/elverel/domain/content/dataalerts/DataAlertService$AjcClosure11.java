/*
 * Around closure that continues into DataAlertService.createDataAlertWithRecipients. run rebuilds
 * eight arguments from the captured state, among them create parameters, a customized view, a view
 * and a String.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure11 extends AroundClosure {
	public DataAlertService$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Both state[0] and state[1] are cast to DataAlertService and passed as separate
		// arguments. The int result is boxed with Conversions.intObject so that run can return it
		// as an Object.
		return Conversions.intObject(DataAlertService.createDataAlertWithRecipients_aroundBody10((DataAlertService)state[0], (DataAlertService)state[1], (IAuthenticatedUser)state[2], (IDataAlertService.DataAlertCreateParams)state[3], (ICustomizedView)state[4], (IView)state[5], (String)state[6], (JoinPoint)state[7]));
	}
}
