/*
 * Holds one setDatasourceCertification_aroundBody48 call and runs it for its effect, with every
 * argument taken from the stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure49 extends AroundClosure {
    public DatasourceService$AjcClosure49(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // State order is service, user, int, Boolean, String, join point. The Boolean stays
        // nullable because it is only cast.
        DatasourceService.setDatasourceCertification_aroundBody48((DatasourceService) _state[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), (Boolean) _state[3], (String) _state[4], (JoinPoint) _state[5]);
        // Nothing is returned by the body, so run yields null.
        return null;
    }
}
