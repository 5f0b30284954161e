/*
 * Lets around advice proceed into findByDatasourceId by calling its body method with the stored
 * user, datasource id and join point.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure5 extends AroundClosure {

    public DataConnectionService$AjcClosure5(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // The datasource id is kept boxed in slot two, and Conversions.intValue restores the
        // primitive int the body expects.
        return DataConnectionService.findByDatasourceId_aroundBody4((DataConnectionService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
