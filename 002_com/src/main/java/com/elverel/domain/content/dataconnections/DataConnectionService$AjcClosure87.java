/*
 * Lets around advice proceed into findBySiteIdAndLuids, taking service, user, list and join point
 * from the captured state.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure87 extends AroundClosure {

    public DataConnectionService$AjcClosure87(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // The state holds four slots here, with no second service reference.
        return DataConnectionService.findBySiteIdAndLuids_aroundBody86((DataConnectionService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (JoinPoint) state[3]);
    }
}
