/*
 * Lets around advice resume saveCustomizedView by calling run, which replays the stored params,
 * two strings and join point and returns whatever the body returns.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure7 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot order must match the call: receiver at 0, CustomizedViewParams at 1, the two
        // strings at 2 and 3, and the join point at 4.
        return CustomizedViewDataService.saveCustomizedView_aroundBody6(
                (CustomizedViewDataService) state[0], (CustomizedViewParams) state[1], (String) state[2],
                (String) state[3], (JoinPoint) state[4]);
    }
}
