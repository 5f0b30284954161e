/*
 * Lets AspectJ around advice proceed into the getConnectableDatasourceByLuid body and returns its
 * result.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure3 extends AroundClosure {

    public DatasourceService$AjcClosure3(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is cast from args[0]; the user, the string in slot 2 and the join point in
        // slot 3 come from state, and state[0] is not read.
        return DatasourceService.getConnectableDatasourceByLuid_aroundBody2((DatasourceService) args[0],
            (IAuthenticatedUser) state[1],
            (String) state[2],
            (JoinPoint) state[3]);
    }
}
