/*
 * Lets around advice proceed into findBySiteIdAndLuids by calling its body method with five values
 * from the captured state.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure73 extends AroundClosure {

    public DataConnectionService$AjcClosure73(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Slots zero and one both hold a DataConnectionService, then come the user, the list and
        // the join point.
        return DataConnectionService.findBySiteIdAndLuids_aroundBody72((DataConnectionService) state[0], (DataConnectionService) state[1], (IAuthenticatedUser) state[2], (List) state[3], (JoinPoint) state[4]);
    }
}
