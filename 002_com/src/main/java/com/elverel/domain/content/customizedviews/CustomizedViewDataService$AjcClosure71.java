/*
 * Closure over a getDefault call whose receiver and both Integer arguments are all held in state,
 * so run reads nothing from its own argument array.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure71 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure71(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The Integer slots are cast rather than unboxed, so a null in state[1] or state[2]
        // reaches the body as null.
        return CustomizedViewDataService.getDefault_aroundBody70(
                (CustomizedViewDataService) state[0], (Integer) state[1], (Integer) state[2],
                (JoinPoint) state[3]);
    }
}
