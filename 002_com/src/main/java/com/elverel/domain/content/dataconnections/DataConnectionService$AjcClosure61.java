/*
 * Lets around advice proceed into getDataConnectionsByIds by calling its body method with values
 * from the captured state.
 */
package com.elverel.domain.content.dataconnections;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure61 extends AroundClosure {

    public DataConnectionService$AjcClosure61(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Slots zero and one both hold a DataConnectionService, followed by the id list and the
        // join point.
        return DataConnectionService.getDataConnectionsByIds_aroundBody60((DataConnectionService) state[0], (DataConnectionService) state[1], (List) state[2], (JoinPoint) state[3]);
    }
}
