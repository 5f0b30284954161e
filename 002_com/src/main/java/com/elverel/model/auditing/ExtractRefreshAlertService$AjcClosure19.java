/*
 * Defers alert creation from two refresh records, a user and a locale until around advice calls
 * run, which returns the body's result.
 */
package com.elverel.model.auditing;

import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.extracts.entity.MostRecentRefresh;
import com.elverel.domain.user.IUser;

import org.aspectj.runtime.internal.AroundClosure;

public class ExtractRefreshAlertService$AjcClosure19 extends AroundClosure {
    public ExtractRefreshAlertService$AjcClosure19(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // state[1] and state[2] are both MostRecentRefresh, so their order in the captured array
        // decides which refresh the body receives first.
        return ExtractRefreshAlertService.createAlert_aroundBody18((ExtractRefreshAlertService)args[0], (MostRecentRefresh)state[1], (MostRecentRefresh)state[2], (IUser)state[3], (LocaleCode)state[4]);
    }
}
