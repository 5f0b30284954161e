/*
 * Holds one getPublishedDatasources_aroundBody42 call, with service, user, int, paging parameters
 * and join point stored in state, and replays it when run is invoked.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure43 extends AroundClosure {
    public DatasourceService$AjcClosure43(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The paging parameters sit in slot 3, which moves the join point to slot 4.
        return DatasourceService.getPublishedDatasources_aroundBody42((DatasourceService) _state[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), (PagingParams) _state[3], (JoinPoint) _state[4]);
    }
}
