/*
 * Lets AspectJ around advice proceed into a getByIdOrFail body and returns its result.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure291 extends AroundClosure {

    public DatasourceService$AjcClosure291(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Only state is read: DatasourceService values in slots 0 and 1, one boxed int in slot 2
        // unboxed with Conversions.intValue, and the join point in slot 3.
        return DatasourceService.getByIdOrFail_aroundBody290((DatasourceService) state[0],
            (DatasourceService) state[1],
            Conversions.intValue(state[2]),
            (JoinPoint) state[3]);
    }
}
