/*
 * Replays deleteCustomizedViewsByView_aroundBody4 from captured state, with the instance in
 * state[0], the id unboxed from state[1] and the join point in state[2].
 */
package com.elverel.domain.content.views;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookViewDeleteAction$AjcClosure5 extends AroundClosure {
    public WorkbookViewDeleteAction$AjcClosure5(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Run arguments are ignored, and null is returned after the call.
        WorkbookViewDeleteAction.deleteCustomizedViewsByView_aroundBody4((WorkbookViewDeleteAction)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
        return null;
    }
}
