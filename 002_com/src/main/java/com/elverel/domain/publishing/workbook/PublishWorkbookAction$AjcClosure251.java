/*
 * Around-advice closure that replays updateDatabaseForPublishWorkbook_aroundBody250 with the
 * publish context, a WorkbookExternalFileInfo, an Optional, a List and an IMetric, and returns its
 * result to the proceeding advice.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.publishing.WorkbookExternalFileInfo;

import java.util.List;
import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure251 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure251(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value, the action in slot 0 included, comes from state captured when the closure
        // was built.
        return PublishWorkbookAction.updateDatabaseForPublishWorkbook_aroundBody250((PublishWorkbookAction) state[0], (IPublishWorkbookContext) state[1], (WorkbookExternalFileInfo) state[2], (Optional) state[3], (List) state[4], (IMetric) state[5], (JoinPoint) state[6]);
    }
}
