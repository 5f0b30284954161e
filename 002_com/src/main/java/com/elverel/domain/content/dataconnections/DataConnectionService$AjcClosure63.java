/*
 * Lets around advice proceed into getDataConnectionsByIds by passing stored values to its body
 * method.
 */
package com.elverel.domain.content.dataconnections;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure63 extends AroundClosure {

    public DataConnectionService$AjcClosure63(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // The id list comes from slot one and the join point from slot two of the captured state.
        return DataConnectionService.getDataConnectionsByIds_aroundBody62((DataConnectionService) args[0], (List) state[1], (JoinPoint) state[2]);
    }
}
