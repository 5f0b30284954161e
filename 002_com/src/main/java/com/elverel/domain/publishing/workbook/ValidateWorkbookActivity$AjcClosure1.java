/*
 * Wraps a deferred call for AspectJ around advice, so that proceeding runs getSiteId_aroundBody0
 * with the arguments captured when the closure was built.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ValidateWorkbookActivity$AjcClosure1 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The body method returns a primitive int, so Conversions.intObject boxes it to fit run's
        // Object return type.
        return Conversions.intObject(ValidateWorkbookActivity.getSiteId_aroundBody0((ValidateWorkbookActivity) state[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]));
    }
}
