/*
 * Holds the receiver and arguments of a clearDefault call in closure state so around advice can
 * carry on with the call later through run.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure67 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure67(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every value, the receiver included, is read from state in the order receiver, int,
        // Integer, join point; a wrong type in any slot throws ClassCastException before the body
        // runs.
        CustomizedViewDataService.clearDefault_aroundBody66(
                (CustomizedViewDataService) state[0], Conversions.intValue(state[1]), (Integer) state[2],
                (JoinPoint) state[3]);
        return null;
    }
}
