/*
 * Lets around advice proceed into findByDatasourceId, taking the service, user, datasource id and
 * join point from the captured state.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure7 extends AroundClosure {

    public DataConnectionService$AjcClosure7(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Slot two holds the id as a boxed number, and Conversions.intValue turns it into the int
        // parameter.
        return DataConnectionService.findByDatasourceId_aroundBody6((DataConnectionService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
