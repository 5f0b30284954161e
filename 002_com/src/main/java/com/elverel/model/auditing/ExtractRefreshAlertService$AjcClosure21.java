/*
 * Wraps deletion of failed task events for a user so around advice can trigger it through run.
 */
package com.elverel.model.auditing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractRefreshAlertService$AjcClosure21 extends AroundClosure {
    public ExtractRefreshAlertService$AjcClosure21(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // state[2] is unboxed to int, and null is returned since the body has no value.
        ExtractRefreshAlertService.deleteFailedTaskEvents_aroundBody20((ExtractRefreshAlertService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]));
        return null;
    }
}
