/*
 * Defers deletion of task events for one id until around advice calls run with the service in
 * args[0].
 */
package com.elverel.model.auditing;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractRefreshAlertService$AjcClosure25 extends AroundClosure {
    public ExtractRefreshAlertService$AjcClosure25(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // state[1] is unboxed to a primitive int before the call.
        ExtractRefreshAlertService.deleteTaskEvents_aroundBody24((ExtractRefreshAlertService)args[0], Conversions.intValue(state[1]));
        return null;
    }
}
