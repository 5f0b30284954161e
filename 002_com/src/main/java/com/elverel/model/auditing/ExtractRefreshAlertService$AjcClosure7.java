/*
 * Captures a collection so around advice can later run the workbook index refresh-status update on
 * it.
 */
package com.elverel.model.auditing;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class ExtractRefreshAlertService$AjcClosure7 extends AroundClosure {
    public ExtractRefreshAlertService$AjcClosure7(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Only slot 1 of the captured state is read, and the service comes from args[0] at run
        // time.
        ExtractRefreshAlertService.updateWorkbookSolrIndexRefreshAlertStatus_aroundBody6((ExtractRefreshAlertService)args[0], (Collection)state[1]);
        return null;
    }
}
