/*
 * Lets around advice proceed into findBySiteIdAndLuids with values unpacked from the captured
 * state.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure79 extends AroundClosure {

    public DataConnectionService$AjcClosure79(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Two service references come first, so the user sits at slot two, the list at three and
        // the join point at four.
        return DataConnectionService.findBySiteIdAndLuids_aroundBody78((DataConnectionService) state[0], (DataConnectionService) state[1], (IAuthenticatedUser) state[2], (List) state[3], (JoinPoint) state[4]);
    }
}
