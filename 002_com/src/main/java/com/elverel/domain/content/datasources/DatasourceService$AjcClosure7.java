/*
 * An AspectJ around-closure for getDatasourceByLuid. It takes the receiver from run's args and the
 * user, luid and join point from the captured state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure7 extends AroundClosure {
    public DatasourceService$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is args[0], so the advice must pass the service as the first element. The
        // other values come from state slots 1 to 3.
        return DatasourceService.getDatasourceByLuid_aroundBody6((DatasourceService) args[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}
