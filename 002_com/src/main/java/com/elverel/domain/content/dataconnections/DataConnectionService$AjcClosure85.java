/*
 * Lets around advice proceed into findBySiteIdAndLuids by calling its body method with the stored
 * user, list and join point.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure85 extends AroundClosure {

    public DataConnectionService$AjcClosure85(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // The user comes from slot one, the list from slot two and the join point from slot three.
        return DataConnectionService.findBySiteIdAndLuids_aroundBody84((DataConnectionService) args[0], (IAuthenticatedUser) state[1], (List) state[2], (JoinPoint) state[3]);
    }
}
