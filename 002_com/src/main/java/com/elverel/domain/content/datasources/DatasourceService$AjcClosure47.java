/*
 * Holds one setDatasourceCertification_aroundBody46 call and runs it for its effect. The target
 * service comes from the array passed to run.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure47 extends AroundClosure {
    public DatasourceService$AjcClosure47(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The user, int, Boolean and String come from state slots 1 to 4. The Boolean is cast, not
        // unwrapped, so null passes through.
        DatasourceService.setDatasourceCertification_aroundBody46((DatasourceService) args[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), (Boolean) _state[3], (String) _state[4], (JoinPoint) _state[5]);
        // The body is void, so run returns null.
        return null;
    }
}
