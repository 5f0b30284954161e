/*
 * Captures a user, a collection and a locale so around advice can run the unlimited workbook alert
 * lookup later and return its result.
 */
package com.elverel.model.auditing;

import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class ExtractRefreshAlertService$AjcClosure15 extends AroundClosure {
    public ExtractRefreshAlertService$AjcClosure15(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Arguments are read from fixed state slots 1 to 3, so reordering the captured array would
        // cast the wrong objects.
        return ExtractRefreshAlertService.getAlertsForWorkbooksWithoutLimit_aroundBody14((ExtractRefreshAlertService)args[0], (IAuthenticatedUser)state[1], (Collection)state[2], (LocaleCode)state[3]);
    }
}
