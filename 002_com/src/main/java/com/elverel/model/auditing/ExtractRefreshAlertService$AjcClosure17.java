/*
 * Packages a per-user alert lookup for around advice; run casts the target from args[0] and
 * returns the body's result.
 */
package com.elverel.model.auditing;

import com.elverel.core.localization.LocaleCode;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractRefreshAlertService$AjcClosure17 extends AroundClosure {
    public ExtractRefreshAlertService$AjcClosure17(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // The first state argument is unboxed to int, while the second is passed through as an
        // Integer.
        return ExtractRefreshAlertService.getAlertsForUser_aroundBody16((ExtractRefreshAlertService)args[0], Conversions.intValue(state[1]), (Integer)state[2], (LocaleCode)state[3]);
    }
}
