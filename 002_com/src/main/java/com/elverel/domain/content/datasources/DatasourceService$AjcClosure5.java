/*
 * An AspectJ around-closure for getConnectableDatasourceByLuid. It keeps the intercepted call's
 * arguments in the inherited state array so that around advice can run the original method body
 * later.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure5 extends AroundClosure {
    public DatasourceService$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state slots are read in a fixed order: 0 service, 1 user, 2 luid string, 3 join
        // point. A slot holding the wrong type throws ClassCastException here.
        return DatasourceService.getConnectableDatasourceByLuid_aroundBody4((DatasourceService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}
