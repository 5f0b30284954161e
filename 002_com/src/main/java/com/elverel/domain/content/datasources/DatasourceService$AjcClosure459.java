/*
 * Holds one updateDatasourceInformation_aroundBody458 call and runs it for its effect, with every
 * argument taken from the stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure459 extends AroundClosure {
    public DatasourceService$AjcClosure459(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The slots hold service, user, two ints, a nullable Integer, a boolean, two strings and
        // the join point in slot 8.
        DatasourceService.updateDatasourceInformation_aroundBody458((DatasourceService) _state[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), Conversions.intValue(_state[3]), (Integer) _state[4], Conversions.booleanValue(_state[5]), (String) _state[6], (String) _state[7], (JoinPoint) _state[8]);
        // No result exists, so run returns null.
        return null;
    }
}
