/*
 * Lets AspectJ around advice continue into DataAlertService.addingSelf by replaying the arguments
 * stored in the closure's state array.
 */
package com.elverel.domain.content.dataalerts;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure101 extends AroundClosure {
	public DataAlertService$AjcClosure101(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The int in slot 1 is unboxed with Conversions.intValue, and the primitive boolean result
		// is boxed because run must return an Object.
		return Conversions.booleanObject(DataAlertService.addingSelf_aroundBody100((DataAlertService)state[0], Conversions.intValue(state[1]), (Set)state[2], (JoinPoint)state[3]));
	}
}
