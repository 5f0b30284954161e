/*
 * Closure for around advice that calls getKeychain_aroundBody40 with the captured activity, an
 * IPublishingKeychain and the join point, and returns its result unchanged.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.publishing.keychain.IPublishingKeychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure41 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure41(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ValidateWorkbookActivity.getKeychain_aroundBody40((ValidateWorkbookActivity) state[0], (IPublishingKeychain) state[1], (JoinPoint) state[2]);
    }
}
