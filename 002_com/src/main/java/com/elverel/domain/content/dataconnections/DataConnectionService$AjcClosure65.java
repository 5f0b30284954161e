/*
 * Lets around advice proceed into getDataConnectionsByIds with a service, an id list and a join
 * point taken from the state array.
 */
package com.elverel.domain.content.dataconnections;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure65 extends AroundClosure {

    public DataConnectionService$AjcClosure65(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // The state here holds three slots, in the order service, list, join point.
        return DataConnectionService.getDataConnectionsByIds_aroundBody64((DataConnectionService) state[0], (List) state[1], (JoinPoint) state[2]);
    }
}
