/*
 * Holds a user, an int id and a java.util.Locale so around advice can run the datasource alert
 * lookup later and return its result.
 */
package com.elverel.model.auditing;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Locale;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractRefreshAlertService$AjcClosure9 extends AroundClosure {
    public ExtractRefreshAlertService$AjcClosure9(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Unlike the workbook lookups, this body takes a Locale rather than a LocaleCode, and
        // state[2] is unboxed to int.
        return ExtractRefreshAlertService.getAlertForDatasource_aroundBody8((ExtractRefreshAlertService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (Locale)state[3]);
    }
}
