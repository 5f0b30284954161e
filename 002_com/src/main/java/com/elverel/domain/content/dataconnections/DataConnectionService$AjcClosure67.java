/*
 * Lets around advice proceed into getDataConnectionsByIds by calling its body method with four
 * captured values.
 */
package com.elverel.domain.content.dataconnections;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure67 extends AroundClosure {

    public DataConnectionService$AjcClosure67(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Two service references fill slots zero and one, so the list sits at slot two and the
        // join point at slot three.
        return DataConnectionService.getDataConnectionsByIds_aroundBody66((DataConnectionService) state[0], (DataConnectionService) state[1], (List) state[2], (JoinPoint) state[3]);
    }
}
