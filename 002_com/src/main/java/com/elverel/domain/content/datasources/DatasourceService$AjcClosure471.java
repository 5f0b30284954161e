/*
 * Holds one getBySiteIdAndIdOrFail_aroundBody470 call and replays it from the stored state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure471 extends AroundClosure {
    public DatasourceService$AjcClosure471(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The state holds two services, then two boxed ints unwrapped by Conversions.intValue,
        // then the join point.
        return DatasourceService.getBySiteIdAndIdOrFail_aroundBody470((DatasourceService) _state[0], (DatasourceService) _state[1], Conversions.intValue(_state[2]), Conversions.intValue(_state[3]), (JoinPoint) _state[4]);
    }
}
