/*
 * An AspectJ around-closure for getBySiteIdAndIdOrFail. Every value, including the service
 * receiver, is read from the captured state array.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure81 extends AroundClosure {
    public DatasourceService$AjcClosure81(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 1 and 2 are unboxed to int in declaration order, and slot 3 carries the join
        // point.
        return DatasourceService.getBySiteIdAndIdOrFail_aroundBody80((DatasourceService) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
