/*
 * Holds one getBySiteIdAndIdOrFail_aroundBody442 call and replays it from the stored state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure443 extends AroundClosure {
    public DatasourceService$AjcClosure443(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // Two service slots precede the two ints, so the join point is in slot 4, not slot 3.
        return DatasourceService.getBySiteIdAndIdOrFail_aroundBody442((DatasourceService) _state[0], (DatasourceService) _state[1], Conversions.intValue(_state[2]), Conversions.intValue(_state[3]), (JoinPoint) _state[4]);
    }
}
