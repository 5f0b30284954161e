/*
 * Wraps a pending clearDefault call as an AspectJ around closure, so advice can resume it by
 * calling run with the captured int, Integer and join point.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure65 extends AroundClosure {

    /**
     * The superclass constructor keeps the given array as the closure's state, which run reads
     * later.
     */
    public CustomizedViewDataService$AjcClosure65(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from args[0] passed to run, while the other values come from stored
        // state; Conversions.intValue turns a null state[1] into 0.
        CustomizedViewDataService.clearDefault_aroundBody64(
                (CustomizedViewDataService) args[0], Conversions.intValue(state[1]), (Integer) state[2],
                (JoinPoint) state[3]);
        // The body returns nothing, so run hands null back to the advice.
        return null;
    }
}
