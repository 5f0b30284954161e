/*
 * Lets around advice proceed into getDataConnectionsByOwnerAndClass by calling its body method
 * with six captured values.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure89 extends AroundClosure {

    public DataConnectionService$AjcClosure89(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Slots zero and one hold services, slot two is a boxed number unboxed by
        // Conversions.intValue, and a string and an owner type follow before the join point.
        return DataConnectionService.getDataConnectionsByOwnerAndClass_aroundBody88((DataConnectionService) state[0], (DataConnectionService) state[1], Conversions.intValue(state[2]), (String) state[3], (IDataConnection.OwnerType) state[4], (JoinPoint) state[5]);
    }
}
