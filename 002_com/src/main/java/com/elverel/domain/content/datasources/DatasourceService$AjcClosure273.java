/*
 * Lets AspectJ around advice proceed into a getBySiteIdAndIdOrFail body and returns its result.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure273 extends AroundClosure {

    public DatasourceService$AjcClosure273(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 0 and 1 both hold DatasourceService values; slots 2 and 3 are boxed ints unboxed
        // by Conversions.intValue, passed in the order the body declares them.
        return DatasourceService.getBySiteIdAndIdOrFail_aroundBody272((DatasourceService) state[0],
            (DatasourceService) state[1],
            Conversions.intValue(state[2]),
            Conversions.intValue(state[3]),
            (JoinPoint) state[4]);
    }
}
