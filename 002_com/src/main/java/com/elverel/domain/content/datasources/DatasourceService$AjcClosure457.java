/*
 * Holds one updateDatasourceInformation_aroundBody456 call and runs it for its effect. Only the
 * target service comes from the array passed to run.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure457 extends AroundClosure {
    public DatasourceService$AjcClosure457(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // Slot 4 stays a boxed Integer that may be null. Slots 2 and 3 are unwrapped to int and
        // slot 5 to boolean. The two strings and the join point follow.
        DatasourceService.updateDatasourceInformation_aroundBody456((DatasourceService) args[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), Conversions.intValue(_state[3]), (Integer) _state[4], Conversions.booleanValue(_state[5]), (String) _state[6], (String) _state[7], (JoinPoint) _state[8]);
        // The body is void, so run returns null.
        return null;
    }
}
