/*
 * An AspectJ around-closure for getByIdOrFail. It uses run's args for the service receiver and the
 * captured state for the id and join point.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure75 extends AroundClosure {
    public DatasourceService$AjcClosure75(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from args[0]. State slot 1 holds the id as a boxed value and is
        // unboxed to int.
        return DatasourceService.getByIdOrFail_aroundBody74((DatasourceService) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
    }
}
