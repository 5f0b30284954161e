/*
 * Captures a canPerformAction call for AspectJ around advice; because run must return an Object,
 * it boxes the body's boolean result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure31 extends AroundClosure {
    public WorkbookService$AjcClosure31(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is run's args[0] and slot 3 is unboxed to int, while the boolean result is
        // wrapped by Conversions.booleanObject.
        return Conversions.booleanObject(WorkbookService.canPerformAction_aroundBody30(((WorkbookService) args[0]), ((IAuthenticatedUser) state[1]), (Collection) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]));
    }
}
