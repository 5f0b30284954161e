/*
 * An AspectJ around-closure for getByIdOrFail. Both the service receiver and the id are taken from
 * the captured state array.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure77 extends AroundClosure {
    public DatasourceService$AjcClosure77(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 is the service, slot 1 the boxed id unboxed to int, and slot 2 the join point.
        return DatasourceService.getByIdOrFail_aroundBody76((DatasourceService) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
    }
}
