/*
 * Resumes getDefaultICustomizedView_aroundBody76 for around advice, reading every value, the
 * receiver included, from the state captured at construction.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure77 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure77(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots are 0 the receiver, 1 and 2 the nullable Integer arguments, and 3 the join point;
        // run's own argument array is not consulted.
        return CustomizedViewDataService.getDefaultICustomizedView_aroundBody76(
                (CustomizedViewDataService) state[0], (Integer) state[1], (Integer) state[2],
                (JoinPoint) state[3]);
    }
}
