/*
 * Lets AspectJ around advice proceed into a getBySiteIdAndIdOrFail body and returns its result.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure279 extends AroundClosure {

    public DatasourceService$AjcClosure279(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Only state is read: two DatasourceService values first, then two ints unboxed by
        // Conversions.intValue, then the join point, matching the body's five parameters.
        return DatasourceService.getBySiteIdAndIdOrFail_aroundBody278((DatasourceService) state[0],
            (DatasourceService) state[1],
            Conversions.intValue(state[2]),
            Conversions.intValue(state[3]),
            (JoinPoint) state[4]);
    }
}
