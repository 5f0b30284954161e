/*
 * Around closure for DataAlertService.deleteDataAlertsRecipient: run passes the captured service,
 * an int, a recipient type and a Collection into the method body.
 */
package com.elverel.domain.content.dataalerts;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure113 extends AroundClosure {
	public DataAlertService$AjcClosure113(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// RecipientType is a nested type of the DataAlertsRecipient entity and is named in full
		// here. The body is void, so run returns null after the call.
		DataAlertService.deleteDataAlertsRecipient_aroundBody112((DataAlertService)state[0], Conversions.intValue(state[1]), (com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType)state[2], (Collection)state[3], (JoinPoint)state[4]);
		return null;
	}
}
