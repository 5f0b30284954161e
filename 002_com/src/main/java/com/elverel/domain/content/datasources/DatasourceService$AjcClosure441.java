/*
 * Holds one getBySiteIdAndIdOrFail_aroundBody440 call and replays it from state when run is
 * invoked.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure441 extends AroundClosure {
    public DatasourceService$AjcClosure441(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // Slots 0 and 1 both hold services, followed by two boxed ints and the join point.
        return DatasourceService.getBySiteIdAndIdOrFail_aroundBody440((DatasourceService) _state[0], (DatasourceService) _state[1], Conversions.intValue(_state[2]), Conversions.intValue(_state[3]), (JoinPoint) _state[4]);
    }
}
