/*
 * Defers the workbook index failed-status update for one Integer id until around advice calls run.
 */
package com.elverel.model.auditing;

import org.aspectj.runtime.internal.AroundClosure;

public class ExtractRefreshAlertService$AjcClosure5 extends AroundClosure {
    public ExtractRefreshAlertService$AjcClosure5(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        ExtractRefreshAlertService.updateWorkbookSolrIndexFailedAlertStatus_aroundBody4((ExtractRefreshAlertService)args[0], (Integer)state[1]);
        // Null is returned because the wrapped body has no result.
        return null;
    }
}
