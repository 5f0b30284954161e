/*
 * Around-advice closure for updateDatabaseForPublishWorkbook_aroundBody252 that takes the
 * PublishWorkbookAction from the arguments handed to run. An advice proceeding with a different
 * target therefore redirects the call, while slots 1 to 6 stay as captured.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.publishing.WorkbookExternalFileInfo;

import java.util.List;
import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure253 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure253(Object[] args) {
        super(args);
    }

    /**
     * The args passed to run must be non-empty and hold a PublishWorkbookAction at index 0, or the
     * array access or cast throws.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target comes from the proceed arguments, the rest from the captured state
        return PublishWorkbookAction.updateDatabaseForPublishWorkbook_aroundBody252((PublishWorkbookAction) args[0], (IPublishWorkbookContext) state[1], (WorkbookExternalFileInfo) state[2], (Optional) state[3], (List) state[4], (IMetric) state[5], (JoinPoint) state[6]);
    }
}
