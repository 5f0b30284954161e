/*
 * Lets around advice proceed with updateCustomizedViewOwner_aroundBody80 through run, feeding it
 * two service references, a CustomizedViewEntity, an int and the join point from state.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure81 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure81(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot order is fixed: 0 and 1 the services, 2 the entity, 3 the int, 4 the join point;
        // any slot of the wrong type fails with ClassCastException before the body runs.
        CustomizedViewDataService.updateCustomizedViewOwner_aroundBody80(
                (CustomizedViewDataService) state[0], (CustomizedViewDataService) state[1],
                (CustomizedViewEntity) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
        // The body has no result, so run reports null.
        return null;
    }
}
