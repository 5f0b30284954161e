/*
 * Wraps a call for AspectJ around advice: the closure keeps captured values in its state array,
 * and run unpacks them to invoke deleteCustomizedViewsByView_aroundBody0.
 */
package com.elverel.domain.content.views;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookViewDeleteAction$AjcClosure1 extends AroundClosure {
    public WorkbookViewDeleteAction$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args passed to run are ignored, state[2] is unboxed to an int, and null is returned
        // whatever the call does.
        WorkbookViewDeleteAction.deleteCustomizedViewsByView_aroundBody0((WorkbookViewDeleteAction)state[0], (WorkbookViewDeleteAction)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
        return null;
    }
}
