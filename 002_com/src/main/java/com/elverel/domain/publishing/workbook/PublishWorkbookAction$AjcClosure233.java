/*
 * Around-advice closure that proceeds into addPermissionsForWorkbook_aroundBody232, passing the
 * captured action pair, an IMetric, the publish context, the Workbook and an Optional. It then
 * returns null, as the target has no result.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.workbooks.entity.Workbook;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure233 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure233(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The Optional in slot 5 is cast raw, so its contained type is not checked at this point.
        PublishWorkbookAction.addPermissionsForWorkbook_aroundBody232((PublishWorkbookAction) state[0], (PublishWorkbookAction) state[1], (IMetric) state[2], (IPublishWorkbookContext) state[3], (Workbook) state[4], (Optional) state[5], (JoinPoint) state[6]);
        return null;
    }
}
