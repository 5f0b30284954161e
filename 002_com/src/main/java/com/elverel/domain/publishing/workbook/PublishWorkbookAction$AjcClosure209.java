/*
 * Around-advice closure that, when AspectJ advice proceeds, replays a captured call to
 * setPublishedWorkbookEncryptionState_aroundBody208 on PublishWorkbookAction. It unpacks seven
 * captured values by position and returns null because the target produces no value.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.extracts.PublishingExtractEncryptionService;
import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure209 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure209(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 3 holds a boxed boolean that Conversions.booleanValue turns back into a primitive.
        // A value of the wrong type in any slot makes its cast throw ClassCastException at run
        // time.
        PublishWorkbookAction.setPublishedWorkbookEncryptionState_aroundBody208((PublishWorkbookAction) state[0], (PublishingExtractEncryptionService) state[1], (Workbook) state[2], Conversions.booleanValue(state[3]), (PublishWorkbookParams) state[4], (LanguageCode) state[5], (JoinPoint) state[6]);
        return null;
    }
}
