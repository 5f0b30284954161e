/*
 * Lets around advice run the event-reaping body later, passing only the service instance taken
 * from args[0].
 */
package com.elverel.model.auditing;

import org.aspectj.runtime.internal.AroundClosure;

public class ExtractRefreshAlertService$AjcClosure11 extends AroundClosure {
    public ExtractRefreshAlertService$AjcClosure11(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        ExtractRefreshAlertService.reapEvents_aroundBody10((ExtractRefreshAlertService)args[0]);
        // Returns null because the wrapped body yields no value.
        return null;
    }
}
