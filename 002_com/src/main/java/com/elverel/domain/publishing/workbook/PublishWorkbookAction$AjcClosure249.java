/*
 * Around-advice closure that replays handleGeocodingMetadata_aroundBody248 with two
 * PublishWorkbookAction values, a Workbook and a WorkbookExternalFileInfo, then returns null to
 * the advice.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.publishing.WorkbookExternalFileInfo;
import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure249 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure249(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The two action slots share a type, so only the array layout keeps their order.
        PublishWorkbookAction.handleGeocodingMetadata_aroundBody248((PublishWorkbookAction) state[0], (PublishWorkbookAction) state[1], (Workbook) state[2], (WorkbookExternalFileInfo) state[3], (JoinPoint) state[4]);
        return null;
    }
}
