/*
 * Defers the workbook alert lookup so around advice can decide when to run it, and hands back the
 * body's result unchanged.
 */
package com.elverel.model.auditing;

import com.elverel.core.localization.LocaleCode;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractRefreshAlertService$AjcClosure13 extends AroundClosure {
    public ExtractRefreshAlertService$AjcClosure13(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // state[1] and state[2] are unboxed to int, while state[3] is passed on as a boxed
        // Integer.
        return ExtractRefreshAlertService.getAlertsForWorkbook_aroundBody12((ExtractRefreshAlertService)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (Integer)state[3], (LocaleCode)state[4]);
    }
}
