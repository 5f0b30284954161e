/*
 * Holds one setDatasourceCertification_aroundBody452 call and runs it for its effect from the
 * stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure453 extends AroundClosure {
    public DatasourceService$AjcClosure453(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // Slot 4 is cast to Boolean, not unwrapped, so a null there reaches the body as null. The
        // String in slot 5 is passed through the same way.
        DatasourceService.setDatasourceCertification_aroundBody452((DatasourceService) _state[0], (DatasourceService) _state[1], (IAuthenticatedUser) _state[2], Conversions.intValue(_state[3]), (Boolean) _state[4], (String) _state[5], (JoinPoint) _state[6]);
        // Nothing is produced, so run returns null.
        return null;
    }
}
