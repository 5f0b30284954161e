/*
 * Lets around advice proceed into getResourceForDataConnection by calling its body method with the
 * stored values and a DataConnection entity.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure57 extends AroundClosure {

    public DataConnectionService$AjcClosure57(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Slots zero and one both hold a DataConnectionService, and slot two must hold the entity
        // class, not the interface.
        return DataConnectionService.getResourceForDataConnection_aroundBody56((DataConnectionService) state[0], (DataConnectionService) state[1], (com.elverel.domain.content.dataconnections.entity.DataConnection) state[2], (JoinPoint) state[3]);
    }
}
