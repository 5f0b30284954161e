/*
 * Closure that, when proceeded, runs updateWorkbookSolrIndexForRefreshAlerts_aroundBody8 with a
 * refresh type, a workbook id and a background task id.
 */
package com.elverel.domain.extracts.workers;

import com.elverel.domain.content.extracts.ExtractRefreshType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractsWorker$AjcClosure9 extends AroundClosure {
    public ExtractsWorker$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        ExtractsWorker thisWorker = (ExtractsWorker)state[0];
        ExtractRefreshType refreshType = (ExtractRefreshType)state[1];
        Integer workbookId = (Integer)state[2];
        Integer backgroundTaskId = (Integer)state[3];
        // Slots 0 to 4 must hold the worker, refresh type, workbook id, task id and join point, in
        // that order. Always returns null.
        ExtractsWorker.updateWorkbookSolrIndexForRefreshAlerts_aroundBody8(thisWorker, refreshType, workbookId, backgroundTaskId, (JoinPoint)this.state[4]);
        return null;
    }
}
