/*
 * Holds one getBySiteIdAndIdOrFail_aroundBody44 call and replays it from the stored state when run
 * is invoked.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure45 extends AroundClosure {
    public DatasourceService$AjcClosure45(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The state layout is service, service, int, int, join point, and the two ints are
        // unwrapped before the call.
        return DatasourceService.getBySiteIdAndIdOrFail_aroundBody44((DatasourceService) _state[0], (DatasourceService) _state[1], Conversions.intValue(_state[2]), Conversions.intValue(_state[3]), (JoinPoint) _state[4]);
    }
}
