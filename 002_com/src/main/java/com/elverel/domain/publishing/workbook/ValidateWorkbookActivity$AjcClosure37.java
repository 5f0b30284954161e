/*
 * Closure for around advice that passes the captured activity, keychain handler factory,
 * publishing client type and join point to select_aroundBody36, and returns its result unchanged.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.publishing.keychain.WorkbookKeyChainHandlerFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure37 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure37(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ValidateWorkbookActivity.select_aroundBody36((ValidateWorkbookActivity) state[0], (WorkbookKeyChainHandlerFactory) state[1], (PublishingClientType) state[2], (JoinPoint) state[3]);
    }
}
