/*
 * Forwards run to deleteCustomizedViewsByView_aroundBody2, taking the target instance from the run
 * arguments and the id and join point from captured state.
 */
package com.elverel.domain.content.views;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookViewDeleteAction$AjcClosure3 extends AroundClosure {
    public WorkbookViewDeleteAction$AjcClosure3(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unlike the other two closures, the instance comes from args[0], so state[0] is never
        // read here.
        WorkbookViewDeleteAction.deleteCustomizedViewsByView_aroundBody2((WorkbookViewDeleteAction)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
        return null;
    }
}
