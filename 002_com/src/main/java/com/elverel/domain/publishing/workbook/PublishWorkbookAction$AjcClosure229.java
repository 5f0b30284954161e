/*
 * Around-advice closure that replays getCode_aroundBody228 on a captured LanguageCode, with the
 * action in slot 0 and the join point in slot 2, and returns its result.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure229 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure229(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return PublishWorkbookAction.getCode_aroundBody228((PublishWorkbookAction) state[0], (LanguageCode) state[1], (JoinPoint) state[2]);
    }
}
